package DortaVio;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * The captcha formatter: a PNG image of the text of the attribute value, distorted with noise.
 */
public class CaptchaFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([integer_width][, integer_height])]' desc='Returns a captcha image of the attribute value as a base 64 encoded PNG.'>" +
                "<ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc />" +
                "<input name='width' desc='The optional width of the image in pixels.' default='160' />" +
                "<input name='height' desc='The optional height of the image in pixels.' default='50' />" +
                "<output desc='The base 64 encoded PNG image.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        int width = params.length > 0 ? StringUtils.parseInt(params[0], 160) : 160;
        int height = params.length > 1 ? StringUtils.parseInt(params[1], 50) : 50;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            g.setColor(Color.LIGHT_GRAY);
            for (int i = 0; i < 12; i++) {
                g.drawLine(RANDOM.nextInt(width), RANDOM.nextInt(height), RANDOM.nextInt(width), RANDOM.nextInt(height));
            }
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height * 3 / 5));
            int step = value.length() == 0 ? 0 : (width - 10) / value.length();
            for (int i = 0; i < value.length(); i++) {
                g.setColor(new Color(RANDOM.nextInt(128), RANDOM.nextInt(128), RANDOM.nextInt(128)));
                g.drawString(String.valueOf(value.charAt(i)), 5 + i * step, height * 2 / 3 + RANDOM.nextInt(height / 5 + 1) - height / 10);
            }
        } finally {
            g.dispose();
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return StringUtils.toBase64(out.toByteArray());
        } catch (IOException ex) {
            throw new SqlException(StringUtils.nameOf(this), ex.getMessage());
        }
    }

    private static final Random RANDOM = new Random();
}
