package com.garrivik.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the stub app server (see StubServer): the pictures it serves. Seed pictures are drawn as
 * one solid colour (full size under /img/, half size under /img/s/); uploaded files are served as
 * sent, and their small form is scaled down when the JDK can read the image.
 */
final class Images {
	private final Map<String, byte[]> cache = new HashMap<>();

	static {
		System.setProperty("java.awt.headless", "true");
	}

	/** PNG bytes of a seed picture, full size or small. */
	synchronized byte[] picture(Store.Picture p, boolean small) throws IOException {
		String key = p.name + (small ? "#s" : "");
		byte[] b = cache.get(key);
		if (b == null) {
			int w = small ? Math.max(1, p.width / 2) : p.width;
			int h = small ? Math.max(1, p.height / 2) : p.height;
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(p.rgb));
			g.fillRect(0, 0, w, h);
			g.dispose();
			b = png(img);
			cache.put(key, b);
		}
		return b;
	}

	/** The small form of an uploaded picture (at most 160 pixels wide), or the file itself. */
	synchronized byte[] thumbnail(Store.Upload u) {
		String key = "upload/" + u.name;
		byte[] b = cache.get(key);
		if (b != null) {
			return b;
		}
		b = u.data;
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(u.data));
			if (src != null && src.getWidth() > 160) {
				int w = 160;
				int h = Math.max(1, src.getHeight() * w / src.getWidth());
				BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage(src, 0, 0, w, h, null);
				g.dispose();
				String format = u.contentType.equals("image/png") ? "png" : "jpg";
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (ImageIO.write(img, format, out)) {
					b = out.toByteArray();
				}
			}
		} catch (IOException | RuntimeException e) {
			// not an image the JDK reads: the file itself is its small form
		}
		cache.put(key, b);
		return b;
	}

	static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
