/*
 * Stand-in ad server (not the ad networks' code): run it with `java stubs/AdServer.java PORT`
 * and point the emulator's JVM at it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT). The request line then carries the full URL that AdLoader asks for.
 * It answers the first source's URL with a page in the form AdLoader.parseImageAd reads, the
 * second source's URL with one in the form parseAltAd reads, and the image URL those pages name
 * with a PNG banner: the first source's with its length, the second's streamed (chunked, no
 * length). Each click link carries the id the request sent (pid, or r.id).
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AdServer
{
	public static void main(String[] args) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", AdServer::answer);
		server.start();
		System.out.println("ad server on port " + args[0]);
	}

	private static void answer(HttpExchange exchange) throws IOException
	{
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() == null ? exchange.getRequestHeaders().getFirst("Host") : uri.getHost();
		String path = uri.getPath();
		String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
		String image = "http://" + host + "/ads/banner.png";
		System.out.println(exchange.getRequestMethod() + " " + uri);
		if (path.equals("/adserver/render"))
			send(exchange, "text/html", true, ("<html><body><a href=\"http://" + host + "/adserver/click?ad=1&amp;pid="
					+ param(query, "pid") + "\"><img src=\"" + image + "\" alt=\"ad\"/></a></body></html>").getBytes(StandardCharsets.UTF_8));
		else if (path.startsWith("/js/"))
			send(exchange, "text/html", true, ("document.write('<a href=\"http://" + host + "/click?r.id=" + param(query, "r.id")
					+ "\"><img src=\"" + image + "\" width=\"120\" height=\"30\"/></a>');").getBytes(StandardCharsets.UTF_8));
		else if (path.equals("/ads/banner.png"))
			send(exchange, "image/png", !host.equals("adfonic.net"), banner(host));
		else
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	private static String param(String query, String name)
	{
		for (String pair : query.split("&"))
			if (pair.startsWith(name + "="))
				return pair.substring(name.length() + 1);
		return "";
	}

	/** A 120x30 banner naming the host that served it. */
	private static byte[] banner(String host) throws IOException
	{
		BufferedImage image = new BufferedImage(120, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xffcc00));
		g.fillRect(0, 0, 120, 30);
		g.setColor(Color.BLACK);
		g.drawString("AD " + host, 4, 19);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, String type, boolean sized, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, sized ? body.length : 0);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
