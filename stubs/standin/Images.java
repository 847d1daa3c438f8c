// Stand-in image host for the social stand-ins: draws a plain PNG, its colour taken from the requested name.
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Images {

	private Images() {
	}

	/** A square PNG of the given size, the same colour for the same name. */
	static Handler.Reply png(String name, int size) throws IOException {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Color color = new Color(name.hashCode() & 0xFFFFFF);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new Handler.Reply(200, "image/png", out.toByteArray());
	}
}
