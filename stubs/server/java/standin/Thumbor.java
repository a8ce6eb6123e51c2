package standin;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Thumbor image server the configuration names: {@code /<signature>/<w>x<h>/<image url>}
 * answers the held image resized to w x h.
 */
final class Thumbor implements StandInServer.Route {

    private static final Pattern URL = Pattern.compile("^/[^/]+/(?:.*?/)?(-?\\d+)x(-?\\d+)/(.+)$");
    private final File content;

    Thumbor(File content) {
        this.content = content;
    }

    @Override
    public StandInServer.Answer answer(StandInServer.Request request) throws IOException {
        Matcher matcher = URL.matcher(request.path);
        if (!request.host.startsWith("thumbor.") || !matcher.matches()) {
            return null;
        }
        String image = matcher.group(3);
        URI source = URI.create(image.matches("^https?:/.*") ? image.replaceFirst(":/+", "://") : "http://" + image);
        File file = new File(new File(content, source.getHost()), source.getPath());
        BufferedImage original = file.isFile() ? ImageIO.read(file) : null;
        if (original == null) {
            return StandInServer.Answer.text(404, "text/plain", "no such image");
        }
        // Unlike Thumbor, which flips the image for a negative size and scales a zero side in
        // proportion to the other, this stub drops the sign and keeps the original length for a
        // zero side.
        int width = Math.abs(Integer.parseInt(matcher.group(1)));
        int height = Math.abs(Integer.parseInt(matcher.group(2)));
        width = width == 0 ? original.getWidth() : width;
        height = height == 0 ? original.getHeight() : height;
        BufferedImage resized = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = resized.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(original, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(resized, "png", out);
        return new StandInServer.Answer(200, "image/png", out.toByteArray());
    }
}
