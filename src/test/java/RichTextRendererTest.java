/*
 * Tests RichTextRenderer by running layout and paint on a Graphics that records what is drawn. The
 * tests then check the drawn strings, their positions, colours and fonts, and the renderer's link,
 * image and height fields. Each test calls draw, which builds a fresh renderer, so the renderer
 * field holds the last run when a test reads it. Expected positions assume the renderer's left
 * margin of 10 and a line height of the small font.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RichTextRendererTest {
	private static final Font SMALL = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/** A Graphics that keeps font and colour and records each non-empty drawString. */
	private static class RecordingGraphics extends Graphics {
		final List<Drawn> drawn = new ArrayList<Drawn>();
		private Font font;
		private int color;

		public void setFont(Font font) {
			this.font = font;
		}

		public Font getFont() {
			return font;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public void drawString(String text, int x, int y, int anchor) {
			// Empty strings are skipped, so the list holds only visible fragments. A tag in
			// mid-line shows up as two entries on the same y.
			if (text.length() > 0) {
				drawn.add(new Drawn(text, x, y, color, font));
			}
		}
	}

	private static class Drawn {
		final String text;
		final int x, y, color;
		final Font font;

		Drawn(String text, int x, int y, int color, Font font) {
			this.text = text;
			this.x = x;
			this.y = y;
			this.color = color;
			this.font = font;
		}

		/**
		 * Right edge of the fragment in pixels, measured with its own font and including any
		 * trailing space.
		 */
		int end() {
			return x + font.stringWidth(text);
		}
	}

	private RichTextRenderer renderer;

	@BeforeClass
	public static void setUpDevice() {
		// Starts the headless emulator once for the whole class, so that fonts and images have a
		// device behind them.
		org.microemu.app.Headless.main(new String[0]);
	}

	/**
	 * The left x of 0 and the width of 240 are fixed. scrollY is set before layout, clip is the
	 * visible height, and the list comes back in paint order.
	 */
	private List<Drawn> draw(int wrapWidth, int clip, int scrollY, String text) {
		RecordingGraphics g = new RecordingGraphics();
		renderer = new RichTextRenderer();
		renderer.scrollY = scrollY;
		renderer.layout(0, 240, wrapWidth, clip, g, text);
		renderer.paint();
		return g.drawn;
	}

	private static void assertWithin(int wrapWidth, List<Drawn> lines) {
		for (Drawn line : lines) {
			// Trailing spaces are trimmed, so only the visible text has to end at or before the
			// wrap width.
			assertTrue(line.text, line.x + line.font.stringWidth(line.text.trim()) <= wrapWidth);
		}
	}

	@Test
	public void plainWordsWrapAtTheMarginOneLineHeightApartWithinTheWrapWidth() {
		List<Drawn> lines = draw(230, 1000, 0, "a bb ccc dd e ff ggg hh i jj kkk ll m nn ooo pp q rr sss tt u vv www xx y zz "
				+ "The quick brown fox jumps over the lazy dog and then runs far away into the deep dark forest. /n ");
		assertTrue(lines.size() >= 3);
		for (int n = 0; n < lines.size(); n++) {
			assertEquals(10, lines.get(n).x);
			// With scrollY 0, line n sits n + 1 small-line heights down. The first line is at one
			// height and the third at three.
			assertEquals(SMALL.getHeight() * (n + 1), lines.get(n).y);
		}
		assertWithin(230, lines);
	}

	@Test
	public void aSizeTagInMidLineKeepsTheLinesWithinTheWrapWidth() {
		List<Drawn> lines = draw(230, 1000, 0, "Small words go here [size=3] and big words follow on this line and the next ones too until the end /n ");
		// The size tag splits its line into two fragments at the same y. The second one holds the
		// large-font words.
		assertEquals("and big words ", lines.get(1).text);
		assertEquals(lines.get(0).y, lines.get(1).y);
		assertTrue(lines.size() >= 4);
		assertWithin(230, lines);
	}

	@Test
	public void newLineAndTheEndOfTheTextEndALine() {
		List<Drawn> lines = draw(230, 1000, 0, "One /n Two three /n ");
		assertEquals(2, lines.size());
		assertEquals("One ", lines.get(0).text);
		assertEquals("Two three ", lines.get(1).text);
		assertEquals(lines.get(0).y + SMALL.getHeight(), lines.get(1).y);
		lines = draw(230, 1000, 0, "One /n Two three");
		assertEquals(2, lines.size());
		assertEquals("Two three ", lines.get(1).text);
		// Text that ends without /n still closes its last line. The two lines give a text_height
		// of three small-line heights.
		assertEquals(3 * SMALL.getHeight(), renderer.text_height);
	}

	/**
	 * The timeout catches layout looping on the unclosed "{a" at the end of the text.
	 */
	@Test(timeout = 10000)
	public void unknownAndUnclosedTagsAreDrawnAsWords() {
		List<Drawn> lines = draw(230, 1000, 0, "[1] {x} {note=long} /n {url=a}b {img}a.png /n {a");
		assertEquals(3, lines.size());
		assertEquals("[1] {x} {note=long} ", lines.get(0).text);
		assertEquals("{url=a}b {img}a.png ", lines.get(1).text);
		assertEquals("{a ", lines.get(2).text);
		// A {url=...} or {img} with no closing tag registers neither a link nor an image.
		assertEquals(0, renderer.link_count);
		assertEquals(0, renderer.img_count);
	}

	@Test
	public void linksRecordUrlMessageAndLinePositionUpToTen() {
		StringBuffer text = new StringBuffer("Intro /n Go {url=http://a/}Click here{/url} /n ");
		// Adds ten more links to the first, making eleven. Only ten are recorded, so index 9 holds
		// u9, while m10 is still drawn as the last line.
		for (int n = 1; n < 11; n++) {
			text.append("{url=u").append(n).append("}m").append(n).append("{/url} /n ");
		}
		List<Drawn> lines = draw(230, 1000, 0, text.toString());
		assertEquals(10, renderer.link_count);
		assertEquals("http://a/", renderer.link_text_url[0]);
		assertEquals("Click here", renderer.link_text_message[0]);
		assertEquals("Go Click here ", lines.get(1).text);
		assertEquals(lines.get(1).x, renderer.link_text_pos_x[0]);
		assertEquals(lines.get(1).y, renderer.link_text_pos_y[0]);
		assertEquals("u9", renderer.link_text_url[9]);
		assertEquals("m10 ", lines.get(lines.size() - 1).text);
	}

	@Test
	public void imagesOnTheClassPathAreLoadedAndMoveTheTextDown() throws Exception {
		int height = Image.createImage("/placeholder.png").getHeight();
		List<Drawn> lines = draw(230, 1000, 0, "Top /n {img}placeholder.png{/img} /n Below /n {img}missing.png{/img} /n Last /n ");
		assertEquals(1, renderer.img_count);
		assertEquals(height, renderer.img[0].getHeight());
		int lineHeight = SMALL.getHeight();
		// The image takes the y where the third line would start. Later lines move down by its
		// height, and the missing image adds only its own line, so "Last" is two lines below
		// "Below".
		assertEquals(2 * lineHeight, renderer.img_pos_y[0]);
		assertEquals("Below ", lines.get(1).text);
		assertEquals(2 * lineHeight + height, lines.get(1).y);
		assertEquals("Last ", lines.get(2).text);
		assertEquals(lines.get(1).y + 2 * lineHeight, lines.get(2).y);
	}

	@Test
	public void paintShiftsByScrollYAndDrawsOnlyLinesInsideTheClip() {
		int lineHeight = SMALL.getHeight();
		// A scrollY of minus one line moves l2 from 2 line heights up to 1, inside a clip three
		// lines high.
		List<Drawn> lines = draw(230, 3 * lineHeight, -lineHeight, "l1 /n l2 /n l3 /n l4 /n l5 /n ");
		// l1 lands on 0 and l4 on the clip bound: both are left out.
		assertEquals(2, lines.size());
		assertEquals("l2 ", lines.get(0).text);
		assertEquals(lineHeight, lines.get(0).y);
		assertEquals("l3 ", lines.get(1).text);
		assertEquals(2 * lineHeight, lines.get(1).y);
		assertEquals(6 * lineHeight, renderer.text_height);
	}

	@Test
	public void colorTagsColourTheWordsAfterThem() {
		List<Drawn> lines = draw(230, 1000, 0, "Plain start /n [color=red] Red words /n [color=blue] Blue /n ");
		assertEquals(3, lines.size());
		assertEquals("Plain start ", lines.get(0).text);
		// Text before any colour tag is drawn in black.
		assertEquals(0x000000, lines.get(0).color);
		assertEquals("Red words ", lines.get(1).text);
		assertEquals(0xFF0000, lines.get(1).color);
		assertEquals("Blue ", lines.get(2).text);
		assertEquals(0x0000FF, lines.get(2).color);
	}

	@Test
	public void sizeTagsSetTheFontSize() {
		List<Drawn> lines = draw(230, 1000, 0, "[size=3] Big /n [size=2] Medium /n [size=1] Small /n ");
		assertEquals(3, lines.size());
		assertEquals("Big ", lines.get(0).text);
		assertEquals(Font.SIZE_LARGE, lines.get(0).font.getSize());
		assertEquals(Font.SIZE_MEDIUM, lines.get(1).font.getSize());
		assertEquals(Font.SIZE_SMALL, lines.get(2).font.getSize());
	}

	@Test
	public void centredAndRightLinesArePlacedWithinTheMarginAndWrapWidth() {
		List<Drawn> lines = draw(230, 1000, 0, "[center] A centered title /n [right] Edge /n [left] Left /n ");
		Drawn centred = lines.get(0);
		assertEquals("A centered title ", centred.text);
		// The fragment's centre must be within one pixel of the midpoint between the margin and
		// the wrap width, (10 + 230) / 2 = 120, which allows for integer halving.
		assertTrue(Math.abs(centred.x + centred.font.stringWidth(centred.text) / 2 - (10 + 230) / 2) <= 1);
		assertEquals("Edge ", lines.get(1).text);
		// A right-aligned fragment ends exactly at the wrap width, trailing space included.
		assertEquals(230, lines.get(1).end());
		assertEquals(10, lines.get(2).x);
	}

	@Test
	public void wordsAfterAMidLineTagGoOnAlongTheLine() {
		List<Drawn> lines = draw(230, 1000, 0, "Hello [color=red] red world /n Next line /n ");
		assertEquals(3, lines.size());
		Drawn hello = lines.get(0), red = lines.get(1), next = lines.get(2);
		assertEquals("red world ", red.text);
		assertEquals(0xFF0000, red.color);
		assertEquals(hello.y, red.y);
		// After a mid-line tag, the next fragment starts where the previous one ended.
		assertEquals(hello.end(), red.x);
		assertEquals(10, next.x);
		assertEquals(hello.y + SMALL.getHeight(), next.y);
		// With a wrap width of 100, the long word does not fit after "Hello ", so it moves to the
		// second line at two small-line heights.
		lines = draw(100, 1000, 0, "Hello [size=1] extraordinarily /n ");
		assertEquals("extraordinarily ", lines.get(lines.size() - 1).text);
		assertEquals(2 * SMALL.getHeight(), lines.get(lines.size() - 1).y);
	}
}
