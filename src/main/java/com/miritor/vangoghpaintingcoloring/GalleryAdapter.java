/*
 * Reads gallery thumbnails and per-image data from two semicolon-separated raw text resources when
 * the adapter is built. The image table fills parallel lists of names, drawable names and authors,
 * and the drawable names are then resolved to resource ids. The file table fills parallel lists of
 * names and third-column values. In both tables only the first row for each name is kept, and a
 * map from each name to that row's position backs the lookups by name. getView shows the drawable
 * at a position, and the getters read the lists by position, by name or at a random row.
 */
package com.miritor.vangoghpaintingcoloring;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class GalleryAdapter extends BaseAdapter {

    Random spareRandom = new Random();
    /**
     * Source of the picks made by nextRandomIndex.
     */
    Random random = new Random();
    Context context;
    /**
     * getView and both loaders reach resources through this weak reference.
     */
    private WeakReference<Context> contextRef;
    /**
     * Resource ids by row, aligned with imageNames and imageAuthors. Its length is what getCount
     * reports.
     */
    private Integer[] imageResIds;
    private List<String> fileNames;
    private List<String> imageAuthors;

    private List<String> fileValues;
    private List<String> imageNames;

    /**
     * Maps each name to the position of its first row in imageNames. It also drives the duplicate
     * check in loadImageDatabase.
     */
    private HashMap<String, Integer> imageIndex;
    private HashMap<String, Integer> fileIndex;

    public GalleryAdapter(Context c) {
        this.context = c;
        this.contextRef = new WeakReference<Context>(c);

        // Both tables load in order inside one try. An IOException from the image table therefore
        // also skips the file table. The error is printed and the constructor returns normally.
        try {
            this.loadImageDatabase();
            this.loadFileDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // Counts distinct image names, because duplicates are removed while loading.
        return this.imageResIds.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
// 引数 converView が null だった場合
        ImageView imageView;
        if (convertView == null) {        // 各行が初めての描画の場合、行毎に ImageView を生成
            LayoutInflater inflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.image_adapter_layout, parent, false);
            imageView = (ImageView) convertView.findViewById(R.id.adapter_view);
        } else {
            // A recycled view is the ImageView this method returned, not the inflated root, which
            // is why convertView can be cast directly.
            imageView = (ImageView) convertView;
        }
        // Loads the row's drawable through ColoringBook.loadDrawable on every bind, including for
        // recycled views.
        imageView.setImageDrawable(ColoringBook.loadDrawable(contextRef.get(), imageResIds[position]));
        return imageView;
    }

    public void loadImageDatabase() throws IOException {
        // Each line is name;drawable name;author, and fields past the third are ignored. A line
        // with fewer than three fields throws ArrayIndexOutOfBoundsException, which the
        // constructor does not catch.
        BufferedReader reader = new BufferedReader(new InputStreamReader(contextRef.get().getResources().openRawResource(R.raw.databasevhd)));

        /* drawable names, resolved to resource identifiers once all lines are read */
        List<String> imageResIds = new ArrayList<String>();
        imageNames = new ArrayList<String>();
        imageAuthors = new ArrayList<String>();
        imageIndex = new HashMap<String, Integer>();

        String line;
        while ((line = reader.readLine()) != null) {
            String[] values = line.split(";");

            imageNames.add(values[0]);
            // Maps the name to its first row. A repeated name keeps its entry without growing the
            // map, and the check below relies on that.
            if (!imageIndex.containsKey(values[0])) {
                imageIndex.put(values[0], imageNames.size() - 1);
            }
            imageResIds.add(values[1]);
            imageAuthors.add(values[2]);

            // A repeated name leaves the lists one entry longer than the map, so the row just
            // added is removed. For names x, y, x, the third row makes three list entries against
            // two map keys and is dropped.
            if (imageNames.size() > imageIndex.size()) {
                imageNames.remove(imageNames.size() - 1);
                imageResIds.remove(imageResIds.size() - 1);
                imageAuthors.remove(imageAuthors.size() - 1);
            }
        }
        reader.close();

        // The local list shadows the field, so this.imageResIds is the Integer array built here.
        this.imageResIds = new Integer[imageResIds.size()];
        for (int i = 0; i < imageResIds.size(); i++) {
            // getIdentifier returns 0 for a name with no drawable in that package, so such a row
            // stays in the lists with id 0.
            this.imageResIds[i] = contextRef.get().getResources().getIdentifier(imageResIds.get(i), "drawable", "com.miritor.vangoghpaintingcoloring");
        }
    }

    public void loadFileDatabase() throws IOException {
        // Uses the same line format and the same duplicate rule as the image table. The second
        // field is skipped, and the third becomes the row's value.
        BufferedReader reader = new BufferedReader(new InputStreamReader(contextRef.get().getResources().openRawResource(R.raw.databasevsd)));

        /* fileValues holds the third column of each line, by the same index as fileNames */
        this.fileNames = new ArrayList<String>();
        this.fileValues = new ArrayList<String>();
        this.fileIndex = new HashMap<String, Integer>();

        String line;
        while ((line = reader.readLine()) != null) {
            String[] values = line.split(";");
            this.fileNames.add(values[0]);
            if (!this.fileIndex.containsKey(values[0])) {
                this.fileIndex.put(values[0], this.fileNames.size() - 1);
            }
            this.fileValues.add(values[2]);

            if (this.fileNames.size() > this.fileIndex.size()) {
                this.fileNames.remove(this.fileNames.size() - 1);
                this.fileValues.remove(this.fileValues.size() - 1);
            }
        }
        reader.close();
    }

    public String getImageName(int pos) {
        return imageNames.get(pos);
    }

    public int getImageResId(int pos) {
        return imageResIds[pos];
    }

    public String getFileName(int pos) {
        return this.fileNames.get(pos);
    }

    /**
     * Returns the first row for the name. An unknown name gives null, and unboxing it throws
     * NullPointerException.
     */
    public int getImageIndex(String imageName) {
        return imageIndex.get(imageName);
    }

    public String getImageAuthor(int pos) {
        return imageAuthors.get(pos);
    }

    public String getFileValue(int pos) {
        return this.fileValues.get(pos);
    }

    /**
     * The name and author come from the same random row, so they always belong together.
     */
    public String[] getRandomImageInfo() {
        int rand = nextRandomIndex();
        return new String[]{imageNames.get(rand), imageAuthors.get(rand)};
    }

    public int nextRandomIndex() {
        // Picks uniformly from 0 to size − 1. An empty image list makes nextInt throw
        // IllegalArgumentException.
        return random.nextInt(imageNames.size());
    }
}
