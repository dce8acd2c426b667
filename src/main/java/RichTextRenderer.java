/*
 * Lays out a marked-up string into wrapped rows and draws them with MIDP lcdui fonts and colors.
 * layout splits the text at spaces and measures each word in a proportional font. It buffers words
 * until a wrap, a "/n" word or a bracket tag flushes them into one entry of the parallel
 * _text_*_line arrays, recording link and image data along the way. paint then walks those entries
 * and draws each one whose top y, shifted by scrollY, lies between 0 and clip_y. paint relies on
 * layout having run first for the Graphics, maxWidth and the lines, and both methods reuse the
 * counter field i.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RichTextRenderer {
	/**
	 * Remaining input, with one space appended by layout; it is cut from the front as each word or
	 * tag is consumed, until it is empty.
	 */
	private String text;

	// Graphics
	private Graphics g;
	/**
	 * Left x in px where a row starts after a wrap or "/n", copied from baseMargin by layout;
	 * paint also uses it as the left end when centering.
	 */
	private int cX;
	/**
	 * Right edge in px: a word that would cross it starts a new row, and paint ends right-aligned
	 * lines exactly here.
	 */
	private int maxWidth;
	/**
	 * Left margin of 10 px, set once by the constructor and copied into cX at the start of every
	 * layout call.
	 */
	private int baseMargin;
	/**
	 * x stored for the next flushed segment. It returns to cX after a wrap or "/n", but after a
	 * tag it moves to the end of the segment just flushed, so text after a mid-row tag continues
	 * on the same y.
	 */
	private int lineStartX;

	// color info data
	private int _color;
	private int currentLineWidth;
	/**
	 * Parallel per-line arrays of 2000 slots, indexed by line: text, x, top y, font size, color
	 * and alignment code (1 left, 2 center, 3 right). Only entries 0 to currentLine - 1 belong to
	 * the current layout.
	 */
	private String[] _text_line;
	private int[] _text_x_line;
	private int[] _text_y_line;
	private int[] _text_font_size_line;
	private int[] _text_color_line;
	private int[] _text_align_line;
	/**
	 * Number of line entries filled so far; each flush raises it before writing at currentLine -
	 * 1, and paint draws the entries below it.
	 */
	private int currentLine;

////////////////////////////////////////////////////////////////////////////////
// layout working state:
	private String word;
	/**
	 * Loop index kept as a field and reused by every flush loop in layout and by the drawing loop
	 * in paint.
	 */
	private int i;
	/**
	 * Index of the first space in the remaining text; removing spaceIndex + 1 characters drops a
	 * word or tag together with its space.
	 */
	private int spaceIndex;
	/**
	 * Color chosen by a color tag; it is moved into _color only after the buffered words have been
	 * flushed in the old color.
	 */
	private int newColor;
	/**
	 * Buffer of up to 200 words waiting to form the current segment, with the x, y and font size
	 * each was given; the font size is read back when flushing.
	 */
	private String[] word_temp;
	private int[] word_x;
	private int[] word_y;
	private int[] word_font_size;
	/**
	 * Height of the small font, read once per layout; every row advance uses it, whatever font
	 * size the row is drawn in.
	 */
	private int lineHeight;
	/**
	 * Number of buffered words; every flush sets it back to 0.
	 */
	private int wordCount;

//////////////// image handling //////////////////////////////
	int[] img_pos_y ;
	/**
	 * Images loaded so far, at most 10; a failed load does not raise it, so the same slot is
	 * reused by the next {img} tag.
	 */
	int img_count;
	/**
	 * Resource paths built from {img} tags, each prefixed with "/".
	 */
	private String[] img_path;
	/**
	 * Loaded images, indexed like img_pos_y, which holds the top y at which each tag was met.
	 */
	Image[] img ;
	// link handling
	String[] link_text_url;
	/**
	 * Visible text of each recorded link, matching link_text_url by index.
	 */
	String[] link_text_message;
	/**
	 * Start x and top y of the line that holds each link, filled in when that line is flushed;
	 * they give the line's position, not the link word's own x.
	 */
	int[] link_text_pos_x;
	int[] link_text_pos_y;
	/**
	 * Number of links recorded in the current layout, capped at 10 by the url and message arrays.
	 */
	int link_count = 0;

	// misc
	public int scrollY;
	/**
	 * Set to true only at the end of layout.
	 */
	boolean textlayout_finished = false;	
	/**
	 * True from a recorded {url} tag until the next flush copies that line's x and y into the
	 * latest link slot.
	 */
	private boolean current_text_linked;

	/**
	 * Stored top y of the line paint is handling, before scrollY is added.
	 */
	private int actualPosY;

	int text_height;

	/**
	 * Font size given to newly added words; the [size=1], [size=2] and [size=3] tags switch it to
	 * small, medium and large, and each layout starts at small.
	 */
	private int current_font_size;

	/**
	 * Lower visible bound for paint: a line is drawn only while its shifted top y stays below it.
	 */
	int clip_y;

	/**
	 * Alignment code for lines flushed from now on: 1 left, 2 center, 3 right. layout resets it to
	 * 1.
	 */
	private int text_align = 1;
	
	
	/**
	 * Allocates the fixed buffers once: 2000 lines, 200 words per segment, 10 images and 10 links
	 * (with 20 position slots). layout never grows them, so input beyond these limits is dropped
	 * or forces an early wrap.
	 */
	public RichTextRenderer(){
		baseMargin = 10;
		//line number
		currentLine = 0;
		{
			this._text_line = new String[2000];
			this._text_x_line = new int[2000];
			this._text_y_line = new int[2000];
			this._text_font_size_line = new int[2000];
			this._text_color_line = new int[2000];
			this._text_align_line = new int[2000];				
			this.word_temp = new String[200];
			this.word_x = new int[200];
			this.word_y = new int[200];
			this.word_font_size = new int[200];				
			link_text_pos_x = new int[20] ;
			link_text_pos_y = new int[20] ;
			img_pos_y = new int[10] ;
			img_count = 0;
			img_path = new String[10];
			img = new Image[10];
			link_text_url = new String[10] ;
			link_text_message = new String[10] ;
			link_count = 0;
		}
	}

	/**
	 * Fills the parallel line arrays that paint reads. wrapWidth is the x where lines wrap and
	 * clipHeight the lower bound paint clips against. The Graphics is kept for measuring here and
	 * for drawing in paint.
	 */
	public final void layout(int lX, int hX, int wrapWidth, int clipHeight, Graphics graphics, String text) {
		// Each call resets color, margin, font size, counters and alignment, so a second call
		// replaces the previous layout rather than extending it.
		this._color = 0;
		this.cX = baseMargin;
		this.lineStartX = cX;
		this.clip_y = clipHeight;
		this.g = graphics;
		current_font_size = Font.SIZE_SMALL;
		// The added space ends the last word, so it is taken like the others.
		this.text = text + " ";
		// The words' widths come from a Font built for current_font_size, and g's font is switched
		// as words are added. As a result, later width calls on g use the size of the last
		// measured word.
		this.g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,  Font.STYLE_PLAIN , current_font_size));
		{
			this.link_count = 0;
			this.current_text_linked = false;	
			this.currentLine = 0;
			{
				this.wordCount = 0;
				this.img_count = 0;
			}
			this.text_align = 1;
			// The small font was set just above, so lineHeight is the small font's height, and the
			// first row's top sits one such height below 0.
			this.lineHeight = this.g.getFont().getHeight();
			int startY = this.lineHeight;
			// Running x where the next buffered word would be placed; it also drives the wrap
			// test.
			int nextWordX = this.cX;
			this.maxWidth  = wrapWidth;
			// Stops once the text is consumed or currentLine reaches 1999, one below the 2000-slot
			// arrays; any text left at that point is not laid out.
			while( this.text.length() > 0 && this.currentLine < this._text_line.length - 1) {
				// A word is the text up to the next space.
				this.spaceIndex = this.text.indexOf(" ", 0);
				// spaceIndex is 0 on a leading space, and that one character is dropped.
				if(spaceIndex <= 0) {
					// This also covers -1, when no space remains, by dropping one character per
					// pass.
					this.text = this.text.substring(1);
				} else {
					word = this.text.substring(0, this.spaceIndex); 
					// Wraps when the word would cross maxWidth or the 200-slot word buffer is
					// full, but only if the line already holds a word, also one before a tag, so
					// one overlong word still gets a line of its own. nextWordX sums the widths of
					// the words each with the space that follows it, as the line is drawn. For
					// example, three 30px words from x=10 with 3px spaces give nextWordX=109. The
					// word is measured in the font it is drawn in.
					if(((nextWordX + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, current_font_size).stringWidth(word)) > this.maxWidth) | (this.wordCount >= this.word_temp.length))  & (nextWordX > this.cX)) {
						// The flush copies the buffered words into one line entry. Its text joins
						// every word with a trailing space, its color is _color, and its font size
						// is that of the last word, so a segment that mixes sizes is drawn in one
						// size. A pending link takes this line's x and y, after which y advances
						// by lineHeight and x returns to cX.
						_text_align_line[currentLine] = text_align;	
						this.currentLine++;
						_text_x_line[currentLine - 1] = lineStartX;
						_text_y_line[currentLine - 1] = startY;
						_text_line[currentLine - 1] = "";				
						for(this.i = 0; this.i < this.wordCount; i++) {
							_text_line[currentLine - 1] = _text_line[currentLine - 1] + word_temp[i] + " ";
							_text_color_line[currentLine - 1] = _color ;
							if(current_text_linked==true) {
								link_text_pos_x[this.link_count - 1] = _text_x_line[currentLine - 1];
								link_text_pos_y[this.link_count - 1] = _text_y_line[currentLine - 1];
								current_text_linked = false;
							}							
							_text_font_size_line[currentLine - 1] = word_font_size[this.i];
						}
						this.wordCount = 0;
						this.currentLineWidth = 0;
						this.lineStartX = this.cX;
						startY = startY + this.lineHeight;
						nextWordX = this.cX;
					}
					// Each branch below that takes the word shortens text; a word that none takes
					// is added as a plain word.
					int text_length = this.text.length();
					///////word checks///////
					// new line /n
					if(word.compareTo("/n")==0) {
						nextWordX = this.cX;
						this.currentLine++;
						_text_x_line[currentLine - 1] = lineStartX;
						_text_y_line[currentLine - 1] = startY;
						_text_line[currentLine - 1] = "";				
						_text_align_line[currentLine - 1] = text_align;						
						for(this.i = 0; this.i < this.wordCount; i++) {
							_text_line[currentLine - 1] = _text_line[currentLine - 1] + word_temp[i] + " ";
							_text_color_line[currentLine - 1] = _color ;			
							if(current_text_linked==true){
								link_text_pos_x[this.link_count - 1] = _text_x_line[currentLine - 1];
								link_text_pos_y[this.link_count - 1] = _text_y_line[currentLine - 1];
								current_text_linked = false;
							}							
							_text_font_size_line[currentLine - 1] = word_font_size[this.i];
						}
						this.wordCount = 0;
						this.currentLineWidth = 0;
						this.lineStartX = this.cX;
						startY = startY + lineHeight;
						// Removes only "/n"; the space after it is dropped on the next pass
						// through the spaceIndex == 0 case.
						this.text = this.text.substring(2);
						// urls
					} else if(word.substring(0, 1).compareTo("{") == 0 | word.substring(0, 1).compareTo("[") == 0){ 
						String start_tag_url_text = "{url";
						String end_tag_url_text = "{/url}";
						// A link is {url, one skipped character, the target up to the first }, the
						// message, then {/url}. For example, "{url=a}Go{/url} x" gives endTag 9,
						// url "a", message "Go" and leaves "x ". The message may contain spaces
						// and is still kept as one word.
						if(word.length() >= start_tag_url_text.length() && this.text.substring(0, start_tag_url_text.length()).
								compareTo(start_tag_url_text)== 0 && this.text.indexOf(end_tag_url_text) > 0) {
							int endTag  = this.text.indexOf(end_tag_url_text);
							String url = this.text.substring(start_tag_url_text.length() + 1, this.text.indexOf("}"));
							String message = this.text.substring(this.text.indexOf("}") + 1, endTag);	
							// When the link arrays are full, the message is still shown but not
							// recorded, and current_text_linked keeps its old value.
							if (link_count < link_text_url.length && link_count < link_text_pos_x.length) {
								link_text_url[link_count] = url;
								link_text_message[link_count] = message;
								current_text_linked = true;
								link_count++;
							}
							// The message is buffered like a plain word, at nextWordX, in the
							// current size. The wrap test above ran on the text up to the first
							// space, before the message was known.
							word_temp[wordCount] = message;
							// Writes the current alignment into the previous line's entry; the
							// guard skips this while no line exists yet.
							if (currentLine > 0) {
								_text_align_line[currentLine - 1] = text_align;
							}
							word_x[wordCount] = nextWordX;
							word_y[wordCount] = startY;
							word_font_size[wordCount] = current_font_size;
							g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN , current_font_size));
							nextWordX += (g.getFont().stringWidth(message + " "));
							wordCount++;
							this.currentLineWidth += (g.getFont().stringWidth(message)) ;	
							// Skips past {/url} and one more character, the space that ended the
							// tag's text.
							this.text = this.text.substring(endTag + end_tag_url_text.length() + 1);
						} 	
						// align left
						String left_string = "[left]";
						// A tag matches as a prefix of the word, and the whole word, including
						// anything after the tag, is removed with its space. The new alignment
						// applies to the buffered words flushed here as well as to later ones. y
						// and nextWordX are left as they are, so wrapping still measures the whole
						// row.
						if (word.length() >= left_string.length() != false){
							if( word.substring(0, left_string.length()).compareTo(left_string) == 0
									){
								this.text_align = 1;
								this.text = this.text.substring( spaceIndex+ 1);
								currentLine++;
								_text_x_line[currentLine - 1] = lineStartX;
								_text_y_line[currentLine - 1] = startY;
								_text_line[currentLine - 1] = "";			
								_text_align_line[currentLine - 1] = text_align;										
								for(this.i = 0; this.i < this.wordCount; i++) {
									_text_line[currentLine - 1] = _text_line[currentLine - 1] + word_temp[i] + " ";
									_text_color_line[currentLine - 1] = this._color ;	
									if(current_text_linked==true){
										link_text_pos_x[this.link_count - 1] = _text_x_line[currentLine - 1];
										link_text_pos_y[this.link_count - 1] = _text_y_line[currentLine - 1];
										current_text_linked = false;
									}								
									_text_font_size_line[currentLine - 1] = word_font_size[this.i];
								}
								wordCount = 0;
								currentLineWidth = 0;
								// Moves the next segment's start past the flushed text on the same
								// row; a 40px segment at x 10 makes the next start at x 50. The
								// width is measured in g's current font, that of the last word
								// measured.
								lineStartX = _text_x_line[currentLine - 1] + this.g.getFont().stringWidth(_text_line[currentLine - 1]); 
							}
						}
						// align center
						String center_string = "[center]";
						// Same steps as [left] with code 2; paint centers such a line and ignores
						// its stored x.
						if (word.length() >= center_string.length() != false){
							if( word.substring(0, center_string.length()).compareTo(center_string) == 0
									){
								this.text_align = 2;
								this.text = this.text.substring( spaceIndex+ 1);
								currentLine++;
								_text_x_line[currentLine - 1] = lineStartX;
								_text_y_line[currentLine - 1] = startY;
								_text_line[currentLine - 1] = "";			
								_text_align_line[currentLine - 1] = text_align;										
								for(this.i = 0; this.i < this.wordCount; i++) {
									_text_line[currentLine - 1] = _text_line[currentLine - 1] + word_temp[i] + " ";
									_text_color_line[currentLine - 1] = this._color ;	
									if(current_text_linked==true){
										link_text_pos_x[this.link_count - 1] = _text_x_line[currentLine - 1];
										link_text_pos_y[this.link_count - 1] = _text_y_line[currentLine - 1];
										current_text_linked = false;
									}								
									_text_font_size_line[currentLine - 1] = word_font_size[this.i];
								}
								wordCount = 0;
								currentLineWidth = 0;
								lineStartX = _text_x_line[currentLine - 1] + this.g.getFont().stringWidth(_text_line[currentLine - 1]); 
							}
						}
						// align right
						String right_string = "[right]";
						// Same steps as [left] with code 3; paint ends such a line at maxWidth.
						if (word.length() >= right_string.length() != false){
							if( word.substring(0, right_string.length()).compareTo(right_string) == 0
									){
								this.text_align = 3;
								this.text = this.text.substring( spaceIndex+ 1);
								currentLine++;
								_text_x_line[currentLine - 1] = lineStartX;
								_text_y_line[currentLine - 1] = startY;
								_text_line[currentLine - 1] = "";			
								_text_align_line[currentLine - 1] = text_align;										
								for(this.i = 0; this.i < this.wordCount; i++) {
									_text_line[currentLine - 1] = _text_line[currentLine - 1] + word_temp[i] + " ";
									_text_color_line[currentLine - 1] = this._color ;	
									if(current_text_linked==true){
										link_text_pos_x[this.link_count - 1] = _text_x_line[currentLine - 1];
										link_text_pos_y[this.link_count - 1] = _text_y_line[currentLine - 1];
										this.current_text_linked = false;
									}								
									_text_font_size_line[this.currentLine - 1] = word_font_size[this.i];
								}
								wordCount = 0;
								this.currentLineWidth = 0;
								this.lineStartX = this._text_x_line[currentLine - 1] + this.g.getFont().stringWidth(this._text_line[currentLine - 1]); 
							}
						}			
						// text sizes		

						String small_string = "[size=1]";
						// A size tag changes the size only for words added after it, since the
						// buffered words are flushed first with their own sizes. Row spacing still
						// uses lineHeight.
						if (word.length() >= small_string.length() != false){
							if( word.substring(0, small_string.length()).compareTo(small_string) == 0
									){
								current_font_size = Font.SIZE_SMALL;
								this.text = this.text.substring( spaceIndex+ 1);
								this.currentLine++;
								_text_x_line[currentLine - 1] = lineStartX;
								_text_y_line[currentLine - 1] = startY;
								_text_line[currentLine - 1] = "";				
								_text_align_line[currentLine - 1] = text_align;										
								for(i = 0; i < wordCount; i++) {
									_text_line[currentLine - 1] = _text_line[currentLine - 1] + word_temp[i] + " ";
									_text_color_line[currentLine - 1] = _color ;	
									if(current_text_linked==true){
										link_text_pos_x[this.link_count - 1] = _text_x_line[currentLine - 1];
										link_text_pos_y[this.link_count - 1] = _text_y_line[currentLine - 1];
										this.current_text_linked = false;
									}								
									_text_font_size_line[currentLine - 1] = word_font_size[this.i];
								}
								this.wordCount = 0;
								this.currentLineWidth = 0;
								this.lineStartX = this._text_x_line[this.currentLine - 1] + this.g.getFont().stringWidth(_text_line[currentLine - 1]); 
							}
						}
						String medium_string = "[size=2]";
						// Medium size, handled like [size=1].
						if (word.length() >= medium_string.length() != false){
							if( word.substring(0, medium_string.length()).compareTo(medium_string) == 0
							){
								current_font_size = Font.SIZE_MEDIUM;
								this.text = this.text.substring( spaceIndex+ 1);
								currentLine++;
								_text_x_line[currentLine - 1] = lineStartX;
								_text_y_line[currentLine - 1] = startY;
								_text_line[currentLine - 1] = "";				
								_text_align_line[currentLine - 1] = text_align;										
								for(this.i = 0; this.i < wordCount; i++) {
									_text_line[currentLine - 1] = _text_line[currentLine - 1] + word_temp[i] + " ";
									_text_color_line[currentLine - 1] = _color ;	
									if(current_text_linked==true){
										link_text_pos_x[this.link_count - 1] = _text_x_line[currentLine - 1];
										link_text_pos_y[this.link_count - 1] = _text_y_line[currentLine - 1];
										this.current_text_linked = false;
									}								
									_text_font_size_line[currentLine - 1] = word_font_size[this.i];
								}
								this.wordCount = 0;
								this.currentLineWidth = 0;
								this.lineStartX = this._text_x_line[this.currentLine - 1] + this.g.getFont().stringWidth(_text_line[currentLine - 1]); 
							}
						}
						String large_string = "[size=3]";
						// Large size, handled like [size=1].
						if (word.length() >= large_string.length() != false){
							if( word.substring(0, large_string.length()).compareTo(large_string) == 0
							){
								current_font_size = Font.SIZE_LARGE;
								this.text = this.text.substring( spaceIndex+ 1);
								currentLine++;
								_text_x_line[currentLine - 1] = lineStartX;
								_text_y_line[currentLine - 1] = startY;
								_text_line[currentLine - 1] = "";				
								_text_align_line[currentLine - 1] = text_align;										
								for(this.i = 0; this.i < wordCount; i++) {
									_text_line[currentLine - 1] = _text_line[currentLine - 1] + word_temp[i] + " ";
									_text_color_line[currentLine - 1] = _color ;	
									if(current_text_linked==true){
										link_text_pos_x[this.link_count - 1] = _text_x_line[currentLine - 1];
										link_text_pos_y[this.link_count - 1] = _text_y_line[currentLine - 1];
										this.current_text_linked = false;
									}								
									_text_font_size_line[currentLine - 1] = word_font_size[this.i];
								}
								this.wordCount = 0;
								this.currentLineWidth = 0;
								this.lineStartX = this._text_x_line[this.currentLine - 1] + this.g.getFont().stringWidth(_text_line[currentLine - 1]); 
							}
						}
						// text colors: the pending color applies from the next line on

						String white_string = "[color=white]";
						// The flush below writes the old _color before newColor replaces it. With
						// no words buffered it still stores an empty line but does not write that
						// line's color, since only the word loop sets it.
						if (word.length() >= white_string.length() != false){
							if( word.substring(0, white_string.length()).compareTo(white_string) == 0
							){
								this.newColor = 0xffffff;
								this.text = this.text.substring( spaceIndex+ 1);
								currentLine++;
								_text_x_line[currentLine - 1] = lineStartX;
								_text_y_line[currentLine - 1] = startY;
								_text_line[currentLine - 1] = "";				
								_text_align_line[currentLine - 1] = text_align;										
								for(this.i = 0; this.i < wordCount; i++) {
									_text_line[currentLine - 1] = _text_line[currentLine - 1] + word_temp[i] + " ";
									_text_color_line[currentLine - 1] = _color ;	
									if(current_text_linked==true){
										link_text_pos_x[this.link_count - 1] = _text_x_line[currentLine - 1];
										link_text_pos_y[this.link_count - 1] = _text_y_line[currentLine - 1];
										current_text_linked = false;
									}								
									_text_font_size_line[currentLine - 1] = word_font_size[this.i];
								}
								this._color = newColor;			
								this.wordCount = 0;
								this.currentLineWidth = 0;
								this.lineStartX = this._text_x_line[this.currentLine - 1] + this.g.getFont().stringWidth(_text_line[currentLine - 1]); 
							}
						}	
						String black_string = "[color=black]";
						// Same steps as [color=white] with its own value; each color tag below
						// follows this pattern.
						if (word.length() >= black_string.length()){
							if( word.substring(0, black_string.length()).compareTo(black_string) == 0

							){
								this.newColor = 0x000000;
								this.text = this.text.substring( spaceIndex+ 1);
								currentLine++;
								_text_x_line[currentLine - 1] = lineStartX;
								_text_y_line[currentLine - 1] = startY;
								_text_line[currentLine - 1] = "";				
								_text_align_line[currentLine - 1] = text_align;										
								for(this.i = 0; i < wordCount; this.i++) {
									_text_line[currentLine - 1] = _text_line[currentLine - 1] + word_temp[this.i] + " ";
									_text_color_line[currentLine - 1] = _color ;	
									if(current_text_linked==true){
										link_text_pos_x[this.link_count - 1] = _text_x_line[currentLine - 1];
										link_text_pos_y[this.link_count - 1] = _text_y_line[currentLine - 1];
										this.current_text_linked = false;
									}								
									_text_font_size_line[currentLine - 1] = word_font_size[this.i];
								}
								this._color = newColor;			
								this.wordCount = 0;
								this.currentLineWidth = 0;
								this.lineStartX = this._text_x_line[this.currentLine - 1] + this.g.getFont().stringWidth(_text_line[currentLine - 1]); 
							}
						}	
						String grey_string = "[color=grey]";
						if (word.length() >= grey_string.length()){
							if( word.substring(0, grey_string.length()).compareTo(grey_string) == 0

							){
								this.newColor = 0x808080;
								this.text = this.text.substring( spaceIndex+ 1);
								this.currentLine++;
								this._text_x_line[currentLine - 1] = lineStartX;
								this._text_y_line[currentLine - 1] = startY;
								_text_line[currentLine - 1] = "";				
								this._text_align_line[currentLine - 1] = text_align;										
								for(this.i = 0; i < wordCount; i++) {
									_text_line[currentLine - 1] = _text_line[currentLine - 1] + word_temp[i] + " ";
									this._text_color_line[currentLine - 1] = _color ;	
									if(current_text_linked==true){
										link_text_pos_x[this.link_count - 1] = _text_x_line[currentLine - 1];
										link_text_pos_y[this.link_count - 1] = _text_y_line[currentLine - 1];
										current_text_linked = false;
									}								
									_text_font_size_line[currentLine - 1] = word_font_size[this.i];
								}
								this._color = newColor;			
								this.wordCount = 0;
								this.currentLineWidth = 0;
								this.lineStartX = this._text_x_line[this.currentLine - 1] + this.g.getFont().stringWidth(_text_line[currentLine - 1]); 
							}
						}		
						String red_string = "[color=red]";
						// For "a [color=red] b", a is flushed in the prior color, and b is later
						// drawn in red on the same row, starting where a ended.
						if (word.length() >= red_string.length()){
							if( word.substring(0, red_string.length()).compareTo(red_string) == 0

							){
								this.newColor = 0xFF0000;
								this.text = this.text.substring( spaceIndex+ 1);
								currentLine++;
								_text_x_line[currentLine - 1] = lineStartX;
								_text_y_line[currentLine - 1] = startY;
								_text_line[currentLine - 1] = "";				
								_text_align_line[currentLine - 1] = text_align;										
								for(this.i = 0; this.i < this.wordCount; this.i++) {
									_text_line[currentLine - 1] = _text_line[currentLine - 1] + word_temp[this.i] + " ";
									_text_color_line[currentLine - 1] = _color ;	
									if(current_text_linked==true){
										link_text_pos_x[this.link_count - 1] = _text_x_line[currentLine - 1];
										link_text_pos_y[this.link_count - 1] = _text_y_line[currentLine - 1];
										this.current_text_linked = false;
									}								
									_text_font_size_line[currentLine - 1] = word_font_size[this.i];
								}
								this._color = newColor;			
								this.wordCount = 0;
								this.currentLineWidth = 0;
								this.lineStartX = this._text_x_line[this.currentLine - 1] + this.g.getFont().stringWidth(_text_line[currentLine - 1]); 
							}
						}	
						String orange_string = "[color=orange]";
						if (word.length() >= orange_string.length()){
							if( word.substring(0, orange_string.length()).compareTo(orange_string) == 0

							){
								this.newColor = 0xFFA500;
								this.text = this.text.substring( spaceIndex+ 1);
								currentLine++;
								_text_x_line[currentLine - 1] = lineStartX;
								_text_y_line[currentLine - 1] = startY;
								_text_line[currentLine - 1] = "";				
								_text_align_line[currentLine - 1] = text_align;										
								for(this.i = 0; i < wordCount; this.i++) {
									_text_line[currentLine - 1] = _text_line[currentLine - 1] + word_temp[this.i] + " ";
									_text_color_line[currentLine - 1] = _color ;	
									if(current_text_linked==true){
										link_text_pos_x[this.link_count - 1] = _text_x_line[currentLine - 1];
										link_text_pos_y[this.link_count - 1] = _text_y_line[currentLine - 1];
										this.current_text_linked = false;
									}								
									_text_font_size_line[currentLine - 1] = word_font_size[this.i];
								}
								this._color = newColor;			
								this.wordCount = 0;
								this.currentLineWidth = 0;
								this.lineStartX = this._text_x_line[this.currentLine - 1] + this.g.getFont().stringWidth(_text_line[currentLine - 1]); 
							}
						}	
						String yellow_string = "[color=yellow]";
						if (word.length() >= yellow_string.length()){
							if( word.substring(0, yellow_string.length()).compareTo(yellow_string) == 0

							){
								this.newColor = 0xffff00;
								this.text = this.text.substring( spaceIndex+ 1);
								currentLine++;
								_text_x_line[currentLine - 1] = lineStartX;
								_text_y_line[currentLine - 1] = startY;
								_text_line[currentLine - 1] = "";				
								_text_align_line[currentLine - 1] = text_align;										
								for(this.i = 0; i < wordCount; this.i++) {
									_text_line[currentLine - 1] = _text_line[currentLine - 1] + word_temp[i] + " ";
									_text_color_line[currentLine - 1] = _color ;	
									if(current_text_linked==true){
										link_text_pos_x[this.link_count - 1] = _text_x_line[currentLine - 1];
										link_text_pos_y[this.link_count - 1] = _text_y_line[currentLine - 1];
										this.current_text_linked = false;
									}								
									_text_font_size_line[currentLine - 1] = word_font_size[this.i];
								}
								this._color = newColor;			
								this.wordCount = 0;
								this.currentLineWidth = 0;
								this.lineStartX = this._text_x_line[this.currentLine - 1] + this.g.getFont().stringWidth(_text_line[currentLine - 1]); 
							}
						}	
						String green_string = "[color=green]";
						if (word.length() >= green_string.length()){
							if( word.substring(0, green_string.length()).compareTo(green_string) == 0

							){
								this.newColor = 0x00ff00;
								this.text = this.text.substring( spaceIndex+ 1);
								currentLine++;
								_text_x_line[currentLine - 1] = lineStartX;
								_text_y_line[currentLine - 1] = startY;
								_text_line[currentLine - 1] = "";				
								_text_align_line[currentLine - 1] = text_align;										
								for(this.i = 0; this.i < wordCount; this.i++) {
									_text_line[currentLine - 1] = _text_line[this.currentLine - 1] + word_temp[i] + " ";
									_text_color_line[currentLine - 1] = _color ;	
									if(current_text_linked==true){
										link_text_pos_x[this.link_count - 1] = _text_x_line[currentLine - 1];
										link_text_pos_y[this.link_count - 1] = _text_y_line[currentLine - 1];
										this.current_text_linked = false;
									}								
									_text_font_size_line[currentLine - 1] = word_font_size[this.i];
								}
								this._color = newColor;			
								this.wordCount = 0;
								this.currentLineWidth = 0;
								this.lineStartX = this._text_x_line[this.currentLine - 1] + this.g.getFont().stringWidth(_text_line[currentLine - 1]); 
							}
						}	
						String cyan_string = "[color=cyan]";
						if (word.length() >= cyan_string.length()){
							if( word.substring(0, cyan_string.length()).compareTo(cyan_string) == 0

							){
								this.newColor = 0x42aaff;
								this.text = this.text.substring( spaceIndex+ 1);
								this.currentLine++;
								_text_x_line[currentLine - 1] = lineStartX;
								_text_y_line[currentLine - 1] = startY;
								_text_line[currentLine - 1] = "";				
								_text_align_line[currentLine - 1] = this.text_align;										
								for(this.i = 0; this.i < wordCount; i++) {
									_text_line[currentLine - 1] = _text_line[currentLine - 1] + word_temp[this.i] + " ";
									_text_color_line[currentLine - 1] = _color ;	
									if(current_text_linked==true){
										link_text_pos_x[link_count - 1] = _text_x_line[currentLine - 1];
										link_text_pos_y[link_count - 1] = _text_y_line[currentLine - 1];
										current_text_linked = false;
									}								
									_text_font_size_line[currentLine - 1] = word_font_size[this.i];
								}
								this._color = newColor;			
								this.wordCount = 0;
								this.currentLineWidth = 0;
								this.lineStartX = this._text_x_line[this.currentLine - 1] + this.g.getFont().stringWidth(_text_line[currentLine - 1]); 
							}
						}	
						String blue_string = "[color=blue]";
						// Same steps as [color=white].
						if (word.length() >= blue_string.length()){
							if( word.substring(0, blue_string.length()).compareTo(blue_string) == 0

							){
								this.newColor = 0x0000ff;
								this.text = this.text.substring( spaceIndex+ 1);
								this.currentLine++;
								this._text_x_line[currentLine - 1] = lineStartX;
								this._text_y_line[currentLine - 1] = startY;
								this._text_line[currentLine - 1] = "";				
								this._text_align_line[currentLine - 1] = text_align;										
								for(this.i = 0; this.i < wordCount; this.i++) {
									this._text_line[currentLine - 1] = _text_line[currentLine - 1] + word_temp[this.i] + " ";
									this._text_color_line[currentLine - 1] = this._color ;	
									if(current_text_linked==true){
										this.link_text_pos_x[link_count - 1] = _text_x_line[currentLine - 1];
										this.link_text_pos_y[link_count - 1] = _text_y_line[currentLine - 1];
										this.current_text_linked = false;
									}								
									_text_font_size_line[currentLine - 1] = word_font_size[this.i];
								}
								this._color = this.newColor;			
								this.wordCount = 0;
								this.currentLineWidth = 0;
								this.lineStartX = _text_x_line[currentLine - 1] + this.g.getFont().stringWidth(_text_line[currentLine - 1]); 
							}
						}	
						String purple_string = "[color=purple]";
						// Same steps as [color=white]; this is the last color tag tested.
						if (word.length() >= purple_string.length()){
							if( word.substring(0, purple_string.length()).compareTo(purple_string) == 0

							){
								this.newColor = 0x660099;
								this.text = this.text.substring( spaceIndex+ 1);
								this.currentLine++;
								this._text_x_line[currentLine - 1] = lineStartX;
								this._text_y_line[currentLine - 1] = startY;
								this._text_line[currentLine - 1] = "";				
								this._text_align_line[currentLine - 1] = text_align;										
								for(this.i = 0; this.i < wordCount; this.i++) {
									this._text_line[currentLine - 1] = _text_line[currentLine - 1] + word_temp[this.i] + " ";
									this._text_color_line[currentLine - 1] = _color ;	
									if(current_text_linked==true){
										this.link_text_pos_x[link_count - 1] = _text_x_line[currentLine - 1];
										this.link_text_pos_y[link_count - 1] = _text_y_line[currentLine - 1];
										this.current_text_linked = false;
									}								
									_text_font_size_line[currentLine - 1] = word_font_size[this.i];
								}
								this._color = newColor;			
								this.wordCount = 0;
								this.currentLineWidth = 0;
								this.lineStartX = _text_x_line[currentLine - 1] + this.g.getFont().stringWidth(_text_line[currentLine - 1]); 
							}
						}	
						String img_string = "{img}";
						// An image word must be longer than 6 characters, start with {img} and
						// contain {/img}. The path between them gets a leading / and is loaded as
						// a resource, so {img}p.png{/img} becomes /p.png.
						if((word.length() > 6) && (word.substring(0, img_string.length()).compareTo(img_string) == 0) && word.indexOf("{/img}") > 0){
							// Beyond 10 images the tag is still consumed, but nothing is loaded.
							if (this.img_count < this.img.length) {
								String end_img_tag = "{/img}";
								int end_img_tag_pos = word.indexOf(end_img_tag);
								img_pos_y[this.img_count] = startY;
								img_path[this.img_count] = "/" + word.substring(img_string.length(), end_img_tag_pos) ;
								try {
									this.img[this.img_count] = Image.createImage(img_path[this.img_count]);
									// Moves startY down by the image height less one line, since
									// the next flush adds lineHeight; a 50px image with lineHeight
									// 15 adds 35 here.
									startY = (startY + this.img[this.img_count].getHeight() - lineHeight);
									this.img_count++;
								} catch (IOException e) {

								}
							}
							// The tag word is removed whether the load succeeded, failed or found
							// no free slot.
							this.text = this.text.substring( spaceIndex+ 1);
						}					
					}
					///////// add word to the text /////////
					if(this.text.length() == text_length) { 
						// Plain word, or a word that no tag above took, such as an unknown or
						// unclosed tag: it is recorded at the running x. The font is set to its size
						// before measuring, so nextWordX advances by its width and its space in that
						// size.
						word_temp[wordCount] = word;
						word_x[wordCount] = nextWordX;
						word_y[wordCount] = startY;
						word_font_size[wordCount] = current_font_size;
						g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,  Font.STYLE_PLAIN , current_font_size));
						nextWordX += (g.getFont().stringWidth(word + " ")) ;
						wordCount++;
						this.currentLineWidth += (g.getFont().stringWidth(word)) ;	
						// spaceIndex + 1 removes the word and the one space after it.
						this.text = this.text.substring( spaceIndex+ 1);
					}
				}
				
			}												
			// Words still buffered when the text runs out make the last line.
			if(this.wordCount > 0) {
				this.currentLine++;
				_text_x_line[currentLine - 1] = lineStartX;
				_text_y_line[currentLine - 1] = startY;
				_text_line[currentLine - 1] = "";
				_text_align_line[currentLine - 1] = text_align;
				for(this.i = 0; this.i < this.wordCount; i++) {
					_text_line[currentLine - 1] = _text_line[currentLine - 1] + word_temp[i] + " ";
					_text_color_line[currentLine - 1] = _color ;
					if(current_text_linked==true){
						link_text_pos_x[this.link_count - 1] = _text_x_line[currentLine - 1];
						link_text_pos_y[this.link_count - 1] = _text_y_line[currentLine - 1];
						current_text_linked = false;
					}
					_text_font_size_line[currentLine - 1] = word_font_size[this.i];
				}
				this.wordCount = 0;
				startY = startY + lineHeight;
			}
			// text_height is the y of the next unused line.
			this.text_height = startY;	
			// Set only here, after the last line is written.
			this.textlayout_finished = true;
			// Requests a garbage collection once layout is done; the VM treats this only as a
			// hint.
			System.gc();
		}
		
	}
	public final void paint() {
	// These defaults are replaced for each line that is drawn.
	g.setColor(0x000000);
	g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN , Font.SIZE_SMALL));
	for(this.i=0; i < currentLine; i++){
		actualPosY =_text_y_line[this.i];
		// A line is visible when its shifted top lies strictly between 0 and clip_y, and a
		// negative scrollY moves the text up. With scrollY -15, a line at y 15 gives 0 and is
		// skipped, while one at y 30 gives 15 and is drawn.
		if(((actualPosY + scrollY ) > 0) & ((actualPosY + scrollY ) < clip_y)){
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,  Font.STYLE_PLAIN , _text_font_size_line[this.i]));
		g.setColor(_text_color_line[this.i]);	
		// Left lines use the x from layout, which lets a segment that follows a mid-row tag start
		// where the previous one ended.
		if(_text_align_line[this.i] == 1){
			
		g.drawString(_text_line[this.i],_text_x_line[this.i], actualPosY + scrollY,Graphics.TOP  |  Graphics.LEFT);}
		if(_text_align_line[this.i] == 2){
			
		// Centered lines are centered midway between cX and maxWidth: a 60px line with cX 10 and
		// maxWidth 230 starts at x 90.
		g.drawString(_text_line[this.i],(cX + maxWidth) / 2 - (g.getFont().stringWidth(_text_line[this.i]) / 2), actualPosY + scrollY,Graphics.TOP  |  Graphics.LEFT);}
		if(_text_align_line[this.i] == 3){
		// Right-aligned lines end at maxWidth and ignore their stored x.
		g.drawString(_text_line[this.i],maxWidth - g.getFont().stringWidth(_text_line[this.i]), actualPosY + scrollY,Graphics.TOP  |  Graphics.LEFT);}
		}
	}
	// Requests another garbage collection after each paint.
	System.gc();
		
	}
	
	

}
