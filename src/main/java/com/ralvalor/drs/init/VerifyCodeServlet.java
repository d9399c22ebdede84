/*
 * Serves a fresh captcha image on each GET. It picks four random characters from a 55-symbol
 * alphabet, stores the text in the session under SESSION_KEY, then paints it over six random lines
 * onto a 90×32 PNG. The image is streamed with caching disabled. Each request replaces the code in
 * the session, so only the most recently fetched image matches.
 */
package com.ralvalor.drs.init;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录图片验证码：生成 4 位验证码图片(PNG)，验证码存入会话属性 vertificationCode，
 * 由 {@link Login} 与登录表单的 verificatecode 比较(不区分大小写)。
 * 登录密码以验证码重复 4 次(16 字节)为 AES 向量加密，所以验证码固定为 4 个 ASCII 字符。
 */
public class VerifyCodeServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    public static final String SESSION_KEY = "vertificationCode";

    /** 去掉了易混淆的 0/O、1/I/l */
    private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz".toCharArray();
    /**
     * Four symbols from 55 give 55^4 = 9,150,625 possible codes.
     */
    private static final int LENGTH = 4;
    private static final int WIDTH = 90;
    private static final int HEIGHT = 32;

    /**
     * One SecureRandom per servlet instance, used by every request for characters, line ends,
     * colours and vertical offsets.
     */
    private final SecureRandom random = new SecureRandom();

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        StringBuilder code = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            code.append(CHARS[random.nextInt(CHARS.length)]);
        }
        // getSession creates a session if there is none, so the code is stored before any image
        // bytes are written.
        request.getSession().setAttribute(SESSION_KEY, code.toString());

        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(245, 245, 245));
            g.fillRect(0, 0, WIDTH, HEIGHT);
            // 干扰线
            for (int i = 0; i < 6; i++) {
                g.setColor(randomColor(150, 220));
                g.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT));
            }
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
            for (int i = 0; i < LENGTH; i++) {
                g.setColor(randomColor(20, 120));
                // Characters sit 19 px apart from x = 10 (10, 29, 48, 67), with the baseline
                // jittered between 22 and 26.
                g.drawString(String.valueOf(code.charAt(i)), 10 + i * 19, 24 + random.nextInt(5) - 2);
            }
        } finally {
            // Releases the graphics context even if drawing throws.
            g.dispose();
        }

        response.setContentType("image/png");
        response.setHeader("Cache-Control", "no-store, no-cache");
        response.setHeader("Pragma", "no-cache");
        // An Expires date of 0 is the epoch, which marks the response as already stale.
        response.setDateHeader("Expires", 0);
        OutputStream out = response.getOutputStream();
        ImageIO.write(image, "png", out);
        out.flush();
    }

    /**
     * Each channel is from + nextInt(to - from), so (150, 220) gives values 150 to 219; to must
     * exceed from or nextInt throws.
     */
    private Color randomColor(int from, int to) {
        return new Color(from + random.nextInt(to - from), from + random.nextInt(to - from),
                from + random.nextInt(to - from));
    }
}
