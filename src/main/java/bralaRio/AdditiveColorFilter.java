package bralaRio;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

/** Tints an image by adding a colour to every pixel, each channel clamped at 255. */
class AdditiveColorFilter extends RGBImageFilter {
	private final int red, green, blue;

	AdditiveColorFilter(Color tint) {
		red = tint.getRed();
		green = tint.getGreen();
		blue = tint.getBlue();
		canFilterIndexColorModel = true;
	}

	public int filterRGB(int x, int y, int rgb) {
		int r = Math.min(255, ((rgb >> 16) & 0xff) + red);
		int g = Math.min(255, ((rgb >> 8) & 0xff) + green);
		int b = Math.min(255, (rgb & 0xff) + blue);
		return (rgb & 0xff000000) | (r << 16) | (g << 8) | b;
	}
}
