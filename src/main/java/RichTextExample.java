/*
 * Paints a short sample of tagged text on the device screen and lets the user scroll it line by
 * line. startApp installs a canvas whose every paint clears to white, has a RichTextRenderer lay
 * out and paint SAMPLE, and then draws the images the renderer loaded. keyPressed only moves the
 * renderer's scrollY and asks for a repaint, so layout runs again on each repaint with the new
 * offset.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Example MIDlet: lays out and paints a short sample text with RichTextRenderer. UP and DOWN
 * scroll it by one line.
 */
public class RichTextExample extends MIDlet {
	static final String SAMPLE = "[center] [size=3] Rich text /n "
			+ "[left] [size=1] Plain words wrap at the right edge of the screen and go on in the next line. /n "
			+ "[color=red] Red words, [color=blue] blue words [color=black] and black again. /n "
			+ "{url=http://localhost/}A link with spaces{/url} /n "
			+ "{img}placeholder.png{/img} /n "
			+ "[size=2] Medium words /n "
			+ "[right] [color=green] Right aligned /n "
			+ "[left] [size=1] [color=black] The text goes on below the screen, so DOWN scrolls it up one line at a time "
			+ "and UP scrolls it back, until its first line is at the top again. /n ";

	protected void startApp() {
		Display.getDisplay(this).setCurrent(new TextCanvas());
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	private static class TextCanvas extends Canvas {
		private final RichTextRenderer renderer = new RichTextRenderer();

		protected void paint(Graphics g) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, getWidth(), getHeight());
			// Wrap width: the canvas width less the left margin of 10 that the renderer uses.
			renderer.layout(0, getWidth(), getWidth() - 10, getHeight(), g, SAMPLE);
			renderer.paint();
			for (int i = 0; i < renderer.img_count; i++) {
				// The renderer's paint does not draw images, so each one is drawn here at the
				// margin of 10, with scrollY added to its laid-out y so it scrolls with the text.
				g.drawImage(renderer.img[i], 10, renderer.img_pos_y[i] + renderer.scrollY, Graphics.TOP | Graphics.LEFT);
			}
		}

		protected void keyPressed(int keyCode) {
			// One scroll step is the height of the small proportional font, the size that plain
			// text uses.
			int line = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
			int action = getGameAction(keyCode);
			// UP works only while scrollY is below 0, so the first line never drops below the top.
			// DOWN works only while the text's bottom, text_height + scrollY, is still below the
			// canvas. For example, with text_height 400, a canvas height of 320 and scrollY -80,
			// 400 - 80 is not above 320, so DOWN does nothing.
			if (action == UP && renderer.scrollY < 0) {
				renderer.scrollY += line;
			} else if (action == DOWN && renderer.text_height + renderer.scrollY > getHeight()) {
				renderer.scrollY -= line;
			}
			repaint();
		}
	}
}
