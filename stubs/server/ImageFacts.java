// Part of the stand-in server (see StubServer): what the stand-ins of the picture services can read
// off a picture without a trained model, its size and the share of each named colour.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

final class ImageFacts {
    private static final String[] NAMES = {"黑色", "白色", "灰色", "红色", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色"};
    private static final int[] RGB = {0x000000, 0xFFFFFF, 0x808080, 0xDC1E1E, 0xFF8C00, 0xF0DC28, 0x28AA3C, 0x00C8C8, 0x1E50DC, 0x8C32AA};

    final int width;
    final int height;
    /** The colours seen, largest share (0..1) first. */
    final List<Map.Entry<String, Double>> colours = new ArrayList<>();

    private ImageFacts(BufferedImage image) {
        width = image.getWidth();
        height = image.getHeight();
        int[] counts = new int[NAMES.length];
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) counts[nearest(image.getRGB(x, y))]++;
        for (int i = 0; i < NAMES.length; i++) if (counts[i] > 0) colours.add(Map.entry(NAMES[i], counts[i] / (double) (width * height)));
        colours.sort(Map.Entry.<String, Double>comparingByValue().reversed());
    }

    /** The facts of the picture in these bytes, or null when they are no picture. */
    static ImageFacts read(byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        return image == null ? null : new ImageFacts(image);
    }

    /** The facts as lines of text: the size, then the main colours. */
    List<String> lines() {
        StringBuilder main = new StringBuilder("主要颜色：");
        for (int i = 0; i < Math.min(3, colours.size()); i++) {
            main.append(i > 0 ? "，" : "").append(colours.get(i).getKey()).append(' ').append(Math.round(colours.get(i).getValue() * 100)).append('%');
        }
        return List.of("图片 " + width + "×" + height + " 像素", main.toString());
    }

    private static int nearest(int rgb) {
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < RGB.length; i++) {
            long dr = (rgb >> 16 & 255) - (RGB[i] >> 16 & 255), dg = (rgb >> 8 & 255) - (RGB[i] >> 8 & 255), db = (rgb & 255) - (RGB[i] & 255);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }
}
