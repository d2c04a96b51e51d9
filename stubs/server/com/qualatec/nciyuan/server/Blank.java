/*
 * Stand-in for the files of N次元's image host and download server (page images, covers, icons, APKs, H5 pages):
 * blank placeholders made here, so that every URL the stand-in server lists can be served.
 */
package com.qualatec.nciyuan.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Blank {

	private static final Map<String, byte[]> pngs = new HashMap<String, byte[]>();

	private Blank() {
	}

	/** The placeholder for a listed path, chosen by its extension (and for images, its size by its folder). */
	static byte[] forPath(String path) {
		if (path.endsWith(".png")) {
			String folder = path.substring(1, Math.max(1, path.indexOf('/', 1)));
			if (folder.equals("pages")) {
				return png(600, 800);
			} else if (folder.equals("covers")) {
				return png(300, 400);
			} else if (folder.equals("banners") || folder.equals("welcome")) {
				return png(720, 320);
			}
			return png(160, 160);
		} else if (path.endsWith(".apk")) {
			return apk(path);
		} else if (path.endsWith(".html")) {
			return html(path);
		}
		return null;
	}

	/** A white grayscale PNG of w x h pixels. */
	static synchronized byte[] png(int w, int h) {
		String key = w + "x" + h;
		byte[] png = pngs.get(key);
		if (png != null) {
			return png;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteBuffer header = ByteBuffer.allocate(13);
			header.putInt(w).putInt(h).put((byte) 8).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0);
			chunk(out, "IHDR", header.array());
			byte[] rows = new byte[h * (w + 1)];
			Arrays.fill(rows, (byte) 0xff);
			for (int y = 0; y < h; y++) {
				rows[y * (w + 1)] = 0;// filter type "none"
			}
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(data);
			deflater.write(rows);
			deflater.close();
			chunk(out, "IDAT", data.toByteArray());
			chunk(out, "IEND", new byte[0]);
			png = out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		pngs.put(key, png);
		return png;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(name);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** A zip holding one text entry: the shape of an APK, nothing installable. */
	static byte[] apk(String path) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("assets/placeholder.txt"));
			zip.write(("blank placeholder for " + path + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] html(String path) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>N次元</title></head><body><p>" + path
				+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}
}
