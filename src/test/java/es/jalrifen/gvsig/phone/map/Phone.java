package es.jalrifen.gvsig.phone.map;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet with the shipped settings in MicroEmulator's Headless host in this JVM, its
 * storage in a temporary home and its layer on a tile server of the test's own: each *.png path
 * gets the same PNG, any other path 404.
 */
public class Phone {
	public static byte[] png;
	public static int hits = 0;
	public static String tiles;
	public static File cache;

	public static void start() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB), "png", out);
		png = out.toByteArray();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits++;
			boolean found = ex.getRequestURI().getPath().endsWith(".png");
			ex.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
			if (found) {
				ex.getResponseBody().write(png);
			}
			ex.close();
		});
		server.start();
		tiles = "http://127.0.0.1:" + server.getAddress().getPort() + "/tiles/";
		File home = Files.createTempDirectory("phone").toFile();
		System.setProperty("user.home", home.getPath());
		cache = new File(home, ".microemulator/filesystem/c/gvSIG/maps/tiles");
		File jad = new File(home, "map.jad");
		String settings = new String(Files.readAllBytes(new File("src/main/jad/map.jad").toPath()));
		Files.write(jad.toPath(), settings.replaceAll("Layer-Url: .*", "Layer-Url: " + tiles).getBytes());
		Headless.main(new String[] {"--appclassloader", "system", "es.jalrifen.gvsig.phone.MapMIDlet",
				"--propertiesjad", jad.getPath()});
		idle();
	}

	// Waits until the pool has run what is queued now, and the tasks that those queue.
	public static void idle() throws Exception {
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			ThreadPool.getInstance().addTask(done::countDown);
			done.await(10, TimeUnit.SECONDS);
		}
	}

	public static void key(int code) throws Exception {
		Layer.map.keyPressed(code);
		idle();
	}

	public static TileRaster[] tiles() throws Exception {
		Field field = Grid.class.getDeclaredField("tiles");
		field.setAccessible(true);
		return (TileRaster[]) field.get(Layer.map.layer.grid);
	}
}
