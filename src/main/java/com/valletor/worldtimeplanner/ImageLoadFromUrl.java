package com.valletor.worldtimeplanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a URL off the main thread and shows it in the given view. A failed load
 * leaves the view as it was.
 */
public class ImageLoadFromUrl extends AsyncTask<Void, Void, Bitmap> {
    private String m_url;
    private ImageView m_imageView;

    public ImageLoadFromUrl(String url, ImageView imageView) {
        m_url = url;
        m_imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        try (InputStream in = new URL(m_url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            m_imageView.setImageBitmap(bitmap);
        }
    }
}
