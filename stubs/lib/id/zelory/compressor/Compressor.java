/*
 * Local stand-in for id.zelory.compressor.Compressor (the 1.x Builder API), which no registry here
 * serves. compressToFile decodes the image and writes it again at the chosen quality and format,
 * under the same name in <cache dir>/images.
 */
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Compressor {

    private final Context context;
    private final int quality;
    private final Bitmap.CompressFormat compressFormat;

    private Compressor(Builder builder) {
        context = builder.context;
        quality = builder.quality;
        compressFormat = builder.compressFormat;
    }

    public File compressToFile(File file) {
        // Decodes and rewrites the image at full pixel size; the Compressor library also scales it
        // down to a maximum width and height first.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        File out = new File(dir, file.getName());
        try {
            FileOutputStream stream = new FileOutputStream(out);
            try {
                bitmap.compress(compressFormat, quality, stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    public static class Builder {

        private final Context context;
        private int quality = 80;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        public Compressor build() {
            return new Compressor(this);
        }
    }
}
