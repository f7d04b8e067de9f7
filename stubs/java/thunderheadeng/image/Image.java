/*
 * Stand-in for thunderheadeng.image.Image (the maker's library, not to be had): an image file,
 * read through javax.imageio when its pixels are needed.
 */
package thunderheadeng.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import thunderheadeng.io.FileSystem;
import thunderheadeng.io.streamsrc.IStreamSrc;

/**
 * An image file. Images compare by their pixels when their files can be read, else by their
 * files' paths.
 */
public class Image implements IImage {

    private final String d_filename;

    /** Where the image's data is read from. */
    private final IStreamSrc d_src;

    /** The pixels (ARGB, row by row) and the width, once read; null while unread or unreadable. */
    private int[] d_pixels;

    private int d_width;

    private boolean d_read;

    public Image(String filename) {
        this(filename, FileSystem.INSTANCE.getStreamSrc(filename, 0));
    }

    private Image(String filename, IStreamSrc src) {
        d_filename = filename;
        d_src = src;
    }

    /** The image named so, read from the source; fails when it isn't an image. */
    public static IImage load(String filename, IStreamSrc src) throws IOException {
        Image img = new Image(filename, src);
        if (img.pixels() == null) throw new IOException("Not an image: " + filename);
        return img;
    }

    @Override
    public String getFilename() {
        return d_filename;
    }

    @Override
    public boolean isCached() {
        return pixels() != null;
    }

    @Override
    public IStreamSrc getSource() {
        return d_src;
    }

    /** This image, its pixels read. */
    @Override
    public IImage makeHashable() {
        pixels();
        return this;
    }

    private synchronized int[] pixels() {
        if (!d_read) {
            d_read = true;
            try (InputStream in = d_src.openStream()) {
                BufferedImage img = ImageIO.read(in);
                if (img != null) {
                    d_width = img.getWidth();
                    d_pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
                }
            } catch (IOException e) {
                d_pixels = null;
            }
        }
        return d_pixels;
    }

    @Override
    public int getWidth() {
        pixels();
        return d_width;
    }

    @Override
    public int getHeight() {
        int[] p = pixels();
        return p == null || d_width == 0 ? 0 : p.length / d_width;
    }

    @Override
    @SneakyThrows
    public void save(String path, int options) {
        int[] p = pixels();
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        if (p == null) {
            try (InputStream in = d_src.openStream()) {
                Files.copy(in, new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return;
        }
        BufferedImage img = new BufferedImage(d_width, getHeight(), BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, d_width, getHeight(), p, 0, d_width);
        if (!ImageIO.write(img, ext, new File(path))) ImageIO.write(img, "png", new File(path));
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Image)) return false;
        Image img = (Image) o;
        int[] a = pixels(), b = img.pixels();
        if (a == null || b == null) {
            return a == b && new File(d_filename).getAbsoluteFile().equals(new File(img.d_filename).getAbsoluteFile());
        }
        return d_width == img.d_width && Arrays.equals(a, b);
    }

    @Override
    public int hashCode() {
        int[] a = pixels();
        return a == null ? new File(d_filename).getAbsoluteFile().hashCode() : 31 * d_width + Arrays.hashCode(a);
    }
}
