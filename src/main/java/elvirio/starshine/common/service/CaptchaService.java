/*
 * Draws a four-character captcha on an 80 by 30 white image and stores the code text in the HTTP
 * session under CAPTCHA_SESSION_KEY. It then streams the image as JPEG with caching turned off.
 * Each call replaces the code held for that session.
 */
package elvirio.starshine.common.service;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Service;

@Service
public class CaptchaService {

	/**
	 * 验证码在session中的名称，供登录校验使用
	 */
	public static final String CAPTCHA_SESSION_KEY = "captcha";

	/**
	 * I, O, 0 and 1 are left out because they look alike; the 32 symbols give 32^4 = 1,048,576
	 * possible codes.
	 */
	private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private Random random = new Random();

	/**
	 * 生成4位验证码图片输出到页面，验证码存入session
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void getCaptchaImage(HttpServletRequest request, HttpServletResponse response) throws Exception {
		int width = 80;
		int height = 30;
		StringBuffer code = new StringBuffer();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
		for (int i = 0; i < 4; i++) {
			String c = String.valueOf(CHARS.charAt(random.nextInt(CHARS.length())));
			code.append(c);
			// Each colour channel stays below 150, so every character is dark against the white
			// background.
			g.setColor(new Color(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			// Characters sit 18 pixels apart from x=8, so the fourth starts at x=62, on baseline
			// y=22 within the 30-pixel height.
			g.drawString(c, 8 + i * 18, 22);
		}
		g.dispose();
		// The code is stored before the image is written, so it is in place by the time the user
		// types it in.
		request.getSession().setAttribute(CAPTCHA_SESSION_KEY, code.toString());
		// These headers stop browsers from showing a cached image that no longer matches the code
		// in the session.
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setContentType("image/jpeg");
		ServletOutputStream out = response.getOutputStream();
		ImageIO.write(image, "jpeg", out);
		out.flush();
	}
}
