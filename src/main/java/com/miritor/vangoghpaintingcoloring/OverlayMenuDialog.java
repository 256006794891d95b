/*
 * Shows a titleless, content-sized dialog with a transparent background that lists the four
 * MENU_ITEMS through MenuListAdapter. A tap resets ColoringBook.menuResetCounter, closes the
 * dialog, passes the item's text to the host and then increments ColoringBook.menuSelectionCount.
 * On creation the dialog also starts loading an interstitial ad, and it loads a new one each time
 * an ad is closed.
 */
package com.miritor.vangoghpaintingcoloring;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class OverlayMenuDialog extends Dialog {
    /**
     * The host tells items apart by this text, so changing a label changes what onItemSelected
     * receives.
     */
    public static final String[] MENU_ITEMS = new String[]{"New Image", "Restart Current Image", "Show Gallery",
            "Get our other free apps in Google Play"};
    InterstitialAd interstitialAd;
    private Handler handler = new Handler();
    private Context context;
    private MenuItemListener listener;

    public OverlayMenuDialog(Context context) {
        super(context);
        this.context = context;

        // The context passed in must implement MenuItemListener, or construction throws
        // ClassCastException.
        this.listener = (MenuItemListener) this.context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, because window features must be set before content is
        // added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dlg_overlay_menu);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ListView menuList = (ListView) findViewById(R.id.dlg_om_lv_list);

        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Reloading on close keeps a new ad loading after each one is dismissed.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestAd();
            }
        });
        requestAd();
        menuList.setAdapter(new MenuListAdapter(this.context, R.layout.adp_overlay_menu_list, MENU_ITEMS));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The dialog is dismissed before the host is called. The selection counter goes up
                // only after the host's onItemSelected returns.
                ColoringBook.menuResetCounter = 0;
                dismiss();

                listener.onItemSelected(MENU_ITEMS[position]);
                ColoringBook.menuSelectionCount++;
            }
        });
    }

    private void requestAd() {
        // Each request carries a test device identifier and is handed to the interstitial to load.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("DEVICETESTJJ")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    public interface MenuItemListener {
        public void onItemSelected(String selectedItem);
    }

}
