/*
 * Backs a list or grid of page images: the constructor reads page names, one per line, from a raw
 * text resource, and getView turns each position into an ImageView showing the asset named by that
 * line with ".png" appended. The context is held weakly and fetched again for every inflate,
 * resource read and asset open.
 */
package com.miritor.vangoghpaintingcoloring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BitmapAdapter extends BaseAdapter {

    private List<String> pageNames;
    private WeakReference<Context> contextRef;

    public BitmapAdapter(Context c){
        contextRef = new WeakReference<Context>(c);
        try{
            // A read error is only printed, so the adapter keeps whatever lines were read before
            // it.
            loadPageNames();
        }catch(IOException e){
            System.out.println(e.toString());
        }
    }

    @Override
    public int getCount() {
        // One item per line of the resource, blank lines included.
        return pageNames.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled view is reused as the ImageView, but the bitmap is decoded again from the
        // asset on every call, recycled or not.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater)contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(R.layout.bitmap_adapter_layout, parent, false);
            imageView = (ImageView) v.findViewById(R.id.adapter_view);
        } else {
            imageView = (ImageView) convertView;
        }

        try{
            // A line reading abc loads asset abc.png from the assets root; if opening or reading
            // fails, only the error is printed and the view is returned without a new image.
            imageView.setImageBitmap(
                    loadBitmap(
                            pageNames.get(position)+".png"
                            ));
        }catch(IOException e){
            System.out.println(e.toString());
        }

        return imageView;
    }

    private void loadPageNames() throws IOException{
        BufferedReader reader = new BufferedReader(new InputStreamReader(contextRef.get().getResources().openRawResource(R.raw.colors_order)));
        pageNames = new ArrayList<>();
        String str;
        while ((str=reader.readLine()) != null ){
            pageNames.add(str);
        }
        reader.close();
    }

    private Bitmap loadBitmap(String name) throws IOException {
        InputStream is = contextRef.get().getAssets().open(name);
        // The stream is closed after decoding; an asset that can't be decoded gives a null bitmap.
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        is.close();
        return bitmap;
    }
}
