/*
 * Draws a keyboard on top of the base view and adds overlays. After the base class paints, onDraw
 * repaints each keyboard-mode-0 key that has an icon into its own bitmap, along with that key's
 * label or shrunk icon. It then adds decoration chosen by keyboardType: four rows of symbols for
 * type 1, one right-aligned character for types 4 to 6, and for type 2 a 3x3 grid of digit
 * characters, a 3x3 grid of icons and a filled strip. The owning input method sets state through
 * the setters and is read during drawing, so setInputMethod must run before a type 1 or type 2
 * layout is drawn. handleKey sends cancel, mode-change and type-2 digit keys elsewhere before
 * falling back to the base class.
 */
package com.dravatia.inputmethod;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import app.pinyin.BitmapId;

import com.android.inputmethod.latin2.LatinKeyboardBaseView;

import java.util.List;

public class LatinKeyboardView extends LatinKeyboardBaseView {

	/**
	 * Read by the constructors and the text size setters to look up dimension resources.
	 */
	private Resources resources;

	/**
	 * Added to labelX on every draw, shifting where the type 1 symbol columns start when the
	 * display is wider than tall.
	 */
	private int labelXOffset;

	/**
	 * Added to secondaryLabelX, which places the type 1 symbols when the display is taller than
	 * wide.
	 */
	private int secondaryLabelXOffset = 0;

	/**
	 * Key text size used for layouts other than types 2 and 4 to 6, both when onDraw labels keys
	 * and when setKeyTextSize passes a size up. It stays 0 until setNormalTextSize is called.
	 */
	private int normalTextSize;

	/**
	 * Text size for the type 1 symbol overlay. A value of 0 or less falls back to 18, or to 12 on
	 * a landscape display outside keyboard mode 0.
	 */
	private int symbolTextSize;

	/**
	 * Digit color on type 2 when highlightState is not positive. The setter ignores -1, so the int
	 * -1 (0xFFFFFFFF) can never be stored here.
	 */
	private int normalColor;

	/**
	 * Digit color on type 2 when highlightState is above 0, with the same -1 rule in its setter as
	 * normalColor.
	 */
	private int highlightColor;

	/**
	 * Color read from the KeyLabel style, which setDefaultTextColor falls back to when given -1.
	 */
	private int defaultTextColor;

	/**
	 * Base paint color for key labels, reapplied at the start of each draw and after the dimming
	 * overlay.
	 */
	private int labelColor;

	/**
	 * The shadow color and radius are applied only while one key label is drawn, then cleared from
	 * the shared paint.
	 */
	private int shadowColor;

	/**
	 * Supplies row height, digit characters, the compact flag and the nine drawable arrays during
	 * drawing. It is null until setInputMethod is called.
	 */
	private Q9InputMethod inputMethod;

	/**
	 * Selects the onDraw overlay and the size rules: 1 draws symbols, 2 draws digits and icons, 3
	 * draws nothing extra, and 4 to 6 draw one character.
	 */
	private int keyboardType = 0;

	/**
	 * A value above 0 colors the type 2 digits with highlightColor.
	 */
	private int highlightState = -1;

	/**
	 * labelX, labelY and secondaryLabelX are recomputed on every draw before they are read, so
	 * their initial values are always overwritten.
	 */
	private int labelX = 14;

	private int labelY = 6;

	private int secondaryLabelX = 0;

	private float shadowRadius;

	/**
	 * Size for labels longer than one character on single-code keys.
	 */
	private int labelFontSize;

	/**
	 * Size for one-character labels on types 2 and 4 to 6, and for the type 2 digit grid.
	 */
	private int textFontSize;

	/**
	 * Index into each of the nine drawable arrays for the type 2 icon grid. A value of -1 turns
	 * the grid off, and both constructors start it at -1.
	 */
	private int iconIndex;

	/**
	 * The single Paint shared by every step of onDraw. Each step sets the size, color, alignment
	 * and typeface it needs rather than relying on earlier state.
	 */
	private Paint paint;

	/**
	 * Reused for each key's drawable padding so the key loop doesn't allocate a Rect per key.
	 */
	private Rect padding;

	/**
	 * Added to labelY to move the type 1 symbols vertically.
	 */
	private int verticalOffset;

	/**
	 * These hold the most recent bitmaps rendered for the nine icon grid cells so
	 * recycleCachedBitmaps can release them.
	 */
	Bitmap cachedBitmap1;
	Bitmap cachedBitmap2;
	Bitmap cachedBitmap3;
	Bitmap cachedBitmap4;
	Bitmap cachedBitmap5;
	Bitmap cachedBitmap6;
	Bitmap cachedBitmap7;
	Bitmap cachedBitmap8;
	Bitmap cachedBitmap9;

	/**
	 * Chooses colors and vertical placement in onDraw. Only mode 0 gets the per-key repaint.
	 */
	private int keyboardMode;

	/**
	 * One array per icon grid cell, numbered row by row and indexed by iconIndex. onDraw replaces
	 * them with the input method's arrays when those change.
	 */
	Drawable[] keyDrawables1;
	Drawable[] keyDrawables2;
	Drawable[] keyDrawables3;
	Drawable[] keyDrawables4;
	Drawable[] keyDrawables5;
	Drawable[] keyDrawables6;
	Drawable[] keyDrawables7;
	Drawable[] keyDrawables8;
	Drawable[] keyDrawables9;

	public LatinKeyboardView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		// The first attribute pass reads colors, shadow and sizes from the LatinKeyboardView
		// styleable; only attributes actually present in the XML are visited.
		resources = context.getResources();

		// 获得定制的属性
		TypedArray typedarray = context.obtainStyledAttributes(attributeset,
				R.styleable.LatinKeyboardView);

		int attrCount = typedarray.getIndexCount();
		for (int i = 0; i < attrCount; i++) {
			int attr = typedarray.getIndex(i);

			switch (attr) {

			case R.styleable.LatinKeyboardView_normalColor:
				normalColor = typedarray.getColor(attr, 0xff666666);
				break;
			case R.styleable.LatinKeyboardView_highlightColor: {
				highlightColor = typedarray.getColor(attr, 0xff666666);
				break;
			}
			case R.styleable.LatinKeyboardView_android_labelTextSize:
				labelFontSize = typedarray.getDimensionPixelSize(attr, 18);
				break;
			case R.styleable.LatinKeyboardView_android_keyTextSize:
				textFontSize = typedarray.getDimensionPixelSize(attr, 18);
				break;
			case R.styleable.LatinKeyboardView_android_keyTextColor:
				// The fallback color depends on keyboardMode as it stands when this constructor
				// runs.
				switch (keyboardMode) {
				case 0:
					labelColor = typedarray.getColor(attr, 0xff000000);
					break;
				case 1:
				case 2:
					labelColor = typedarray.getColor(attr, 0xffa0a0a0);
					break;
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					labelColor = typedarray.getColor(attr, 0xffffffff);
					break;
				default:
					break;
				}
				break;
			case R.styleable.LatinKeyboardView_android_shadowColor: {
				shadowColor = typedarray.getColor(attr, 0);
				break;
			}
			case R.styleable.LatinKeyboardView_android_shadowRadius: {
				shadowRadius = typedarray.getFloat(attr, 0.0f);
				break;
			}
			default:
				break;
			}
		}

		// These two resource reads overwrite whatever labelTextSize and keyTextSize the loop read,
		// so the dimension resources decide the starting sizes.
		textFontSize = resources
				.getDimensionPixelSize(R.dimen.text_font_height);
		labelFontSize = resources
				.getDimensionPixelSize(R.dimen.label_font_height);

		typedarray.getFloat(R.styleable.LatinKeyboardView_android_backgroundDimAmount, 0.5f);
		typedarray.recycle();

		// A second styled-attribute pass is needed because textColor lives in the separate
		// KeyLabel styleable.
		typedarray = context.obtainStyledAttributes(attributeset,
				R.styleable.KeyLabel);

		defaultTextColor = typedarray.getColor(R.styleable.KeyLabel_android_textColor, 0xff666666);

		paint = new Paint();
		// The starting size of 22 is replaced before any text is drawn.
		paint.setTextSize(22);
		paint.setAntiAlias(true);

		padding = new Rect(0, 0, 0, 0);

		iconIndex = -1;
		typedarray.recycle();

		// Null arrays make the first icon-grid draw copy the arrays from the input method.
		keyDrawables1 = null;
		keyDrawables2 = null;
		keyDrawables3 = null;
		keyDrawables4 = null;
		keyDrawables5 = null;
		keyDrawables6 = null;
		keyDrawables7 = null;
		keyDrawables8 = null;
		keyDrawables9 = null;
	}

	public LatinKeyboardView(Context context, AttributeSet attributeset, int defStyle) {
		// Unlike the two-argument constructor, no styled attributes are read here, so colors,
		// shadow and font sizes stay 0 until their setters run.
		super(context, attributeset, defStyle);
		// What onDraw and the text size setters use, as the two-argument constructor sets it.
		resources = context.getResources();
		paint = new Paint();
		paint.setTextSize(22);
		paint.setAntiAlias(true);
		padding = new Rect(0, 0, 0, 0);
		iconIndex = -1;
	}

	/**
	 * Renders a drawable into a new ARGB_8888 bitmap the size of its current bounds. Each side is
	 * clamped to at least 1 because Bitmap.createBitmap rejects zero sizes. The bounds are then
	 * moved to the origin so the drawing lands inside the bitmap. For example, bounds
	 * (100,10,150,40) give a 50x30 bitmap and leave the drawable at (0,0,50,30), a side effect
	 * callers see.
	 */
	private static Bitmap drawableToBitmap(final Drawable drawable) {
		final int width = (drawable.getBounds().right - drawable.getBounds().left) <= 0 ? 1
				: (drawable.getBounds().right - drawable.getBounds().left);
		final int height = (drawable.getBounds().bottom - drawable.getBounds().top) <= 0 ? 1
				: (drawable.getBounds().bottom - drawable.getBounds().top);
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static void doNothing1() {
	}

	public static void doNothing2() {
	}

	@Override
	protected final CharSequence toDisplayLabel(CharSequence label) {
		if ((getKeyboard().isShifted()) && (label != null)
				&& (label.length() < 3) && (label.length() > 0)
				&& (Character.isLowerCase(label.charAt(0)))) {
			label = label.toString().toUpperCase();
		}
		return label;
	}

	@Override
	public final void setKeyTextSize(int size) {
		if (size == -1) {
			if (this.keyboardType == 2
					&& (this.keyboardType > 4 || this.keyboardType < 6)) {
				this.textFontSize = this.resources
						.getDimensionPixelSize(R.dimen.text_font_height);
			} else {
				this.textFontSize = this.resources
						.getDimensionPixelSize(R.dimen.key_text_size);
			}
		} else {
			if ((this.keyboardType != 2)
					&& (this.keyboardType < 4 || this.keyboardType > 6)) {
				size = resources.getDimensionPixelSize(R.dimen.key_text_size);
			}

			this.textFontSize = size;
		}
		if ((keyboardType == 2)
				|| (keyboardType >= 4 && keyboardType <= 6)) {
			super.setKeyTextSize(textFontSize);
		} else {
			super.setKeyTextSize(normalTextSize);
		}
	}

	/**
	 * Must be set before a type 1 or type 2 layout is drawn and before a type 2 digit key is
	 * handled, since those paths call into it.
	 */
	public final void setInputMethod(Q9InputMethod q9inputmethod) {
		inputMethod = q9inputmethod;
	}

	/**
	 * Stores the arrays as given. onDraw may later swap them for the input method's arrays when
	 * drawing the icon grid.
	 */
	public final void setKeyDrawables(Drawable[] drawables1,
			Drawable[] drawables2, Drawable[] drawables3, Drawable[] drawables4,
			Drawable[] drawables5, Drawable[] drawables6, Drawable[] drawables7,
			Drawable[] drawables8, Drawable[] drawables9) {
		keyDrawables1 = drawables1;
		keyDrawables2 = drawables2;
		keyDrawables3 = drawables3;
		keyDrawables4 = drawables4;
		keyDrawables5 = drawables5;
		keyDrawables6 = drawables6;
		keyDrawables7 = drawables7;
		keyDrawables8 = drawables8;
		keyDrawables9 = drawables9;
	}

	@Override
	public final void setLabelTextSize(int size) {
		if (size == -1) {
			if (keyboardType == 2
					&& (keyboardType < 4 || keyboardType > 6)) {
				labelFontSize = resources
						.getDimensionPixelSize(R.dimen.label_font_height);
			} else {
				labelFontSize = resources
						.getDimensionPixelSize(R.dimen.key_label_text_size);
			}
		} else {
			labelFontSize = size;
		}
		super.setLabelTextSize(size);
	}

	@Override
	protected final boolean handleKey(Keyboard.Key key) {

		boolean isKeyHandled = true;

		if (key.codes[0] == Keyboard.KEYCODE_CANCEL) {
			getKeyboardActionListener().onKey(300, null, 0, 0);
		}

		else if (key.codes[0] == Keyboard.KEYCODE_MODE_CHANGE || key.codes[0] == -4) {
			getKeyboardActionListener().onKey(301, null, 0, 0);

		}

		else if ((keyboardType == 2)
				&& (key.codes[0] >= '0')
				&& (key.codes[0] <= '9')) {
			inputMethod.onDigitKey(key.codes[0]);
		}

		else {
			isKeyHandled = super.handleKey(key);
			int popupResId = key.popupResId;

		}

		return isKeyHandled;
	}

	/**
	 * Nothing is redrawn here; the type takes effect on the next draw and the next size setter
	 * call.
	 */
	public final void setKeyboardType(int type) {
		this.keyboardType = type;
	}

	public final void setHighlightState(int state) {
		this.highlightState = state;
	}

	public final void setNormalColor(int color) {
		if (color != -1) {
			this.normalColor = color;
		}
	}

	public final void setHighlightColor(int color) {
		if (color != -1) {
			this.highlightColor = color;
		}
	}

	/**
	 * -1 restores the color read from the KeyLabel style; any other value goes straight to the
	 * base class.
	 */
	public final void setDefaultTextColor(int color) {
		if (color != -1) {
			setKeyTextColor(color);
		} else {
			setKeyTextColor(this.defaultTextColor);
		}
	}

	/**
	 * Must be -1 or a valid index into all nine drawable arrays, because onDraw indexes each of
	 * them with it.
	 */
	public final void setIconIndex(int index) {
		this.iconIndex = index;
	}

	public final void setKeyboardMode(int mode) {
		this.keyboardMode = mode;
	}

	public final void setSymbolTextSize(int size) {
		this.symbolTextSize = size;
	}

	public final void setNormalTextSize(int size) {
		this.normalTextSize = size;
	}

	public final void setVerticalOffset(int offset) {
		this.verticalOffset = offset;
	}

	public final void setLabelXOffset(int offset) {
		this.labelXOffset = offset;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		List<Keyboard.Key> keyList = getKeyboard().getKeys();
		Keyboard.Key[] keys = keyList
				.toArray(new Keyboard.Key[keyList.size()]);

		// Alpha, color and alignment are reset because the previous draw leaves the shared paint
		// in another state.
		Paint textPaint = this.paint;
		textPaint.setAlpha(255);
		textPaint.setColor(labelColor);
		textPaint.setTextAlign(android.graphics.Paint.Align.CENTER);

		int keyCount = keys.length;
		for (int j = 0; j < keyCount; j++) {
			// Every key must be an IconKey, otherwise this cast throws.
			IconKey iconkey = (IconKey) keys[j];

			Drawable keyDrawable = iconkey.getIcon();
			int left = getPaddingLeft();
			int top = getPaddingTop();

			// Keys without a drawable, and all keys outside mode 0, keep what the base class drew.
			if (keyDrawable != null && keyboardMode == 0) {
				keyDrawable.getPadding(padding);
				Rect keyPadding = padding;
				// Copying the key's drawable state lets the background show its pressed or normal
				// look.
				keyDrawable.setState(iconkey.getCurrentDrawableState());
				String keyLabel = iconkey.label == null ? null
						: toDisplayLabel(iconkey.label).toString();

				Rect keyRect = keyDrawable.getBounds();
				// Bounds change only when the key size differs, to skip redundant setBounds calls.
				if ((iconkey.width != keyRect.right)
						|| (iconkey.height != keyRect.bottom)) {
					keyDrawable.setBounds(0, 0, iconkey.width, iconkey.height);
				}

				// Moves into key coordinates. The matching negative translate at the end of this
				// block must stay paired with it, or every later key would shift.
				canvas.translate(iconkey.x + left, iconkey.y + top);

				// A fresh bitmap per key per draw holds the background, then the label or icon,
				// then the optional dim. It is then drawn at the key origin.
				Bitmap bitmap = Bitmap.createBitmap(iconkey.width,
						iconkey.height, Bitmap.Config.ARGB_8888);
				Canvas keyCanvas = new Canvas(bitmap);
				keyDrawable.draw(keyCanvas);

				if (keyLabel != null) {

					// A label longer than one character on a single-code key uses the label size
					// in white, bold except on type 2. Other labels use textFontSize on types 2
					// and 4 to 6 and normalTextSize elsewhere.
					if ((keyLabel.length() > 1) && (iconkey.codes.length < 2)) {
						textPaint.setTextSize(labelFontSize);
						textPaint.setTypeface((keyboardType == 2 ? Typeface.DEFAULT
								: Typeface.DEFAULT_BOLD));
						textPaint.setColor(Color.WHITE);

					} else {
						if (keyboardType != 2
								&& (keyboardType < 4 || keyboardType > 6)) {
							textPaint.setTextSize(normalTextSize);
						} else {
							textPaint.setTextSize(textFontSize);
						}
						textPaint.setTypeface(Typeface.DEFAULT);
					}

					// The shadow is set only for this label and cleared right after, so later text
					// drawn with the shared paint has none.
					textPaint.setShadowLayer(shadowRadius, 0.0f, 0.0f,
							shadowColor);

					// The paint is center-aligned, so x is the middle of the padded area. For
					// width 100 with padding 10 left and 6 right, x is (100-16)/2+10 = 52.
					int x = (iconkey.width - keyPadding.left
							- keyPadding.right)
							/ 2
							+ keyPadding.left;
					// The baseline sits half of (size minus descent) below the padded center. For
					// size 20, descent 5, height 60 and 4 padding top and bottom, y = 26+7.5,
					// drawn at 4+33.5 = 37.5.
					float baselineOffset = (textPaint.getTextSize() - textPaint.descent()) / 2;
					float y = (iconkey.height - keyPadding.top
							- keyPadding.bottom) / 2
							+ baselineOffset;

					keyCanvas.drawText(keyLabel, x, keyPadding.top + y, textPaint);
					textPaint.setShadowLayer(0.0f, 0.0f, 0.0f, 0x0);

				} else if (((Keyboard.Key) iconkey).icon != null) {

					int iconHeight = ((Keyboard.Key) iconkey).icon.getIntrinsicHeight();
					int iconWidth = ((Keyboard.Key) iconkey).icon.getIntrinsicWidth();

					// Shrinks both sides by 10% with int truncation until the height is at most
					// 75% of the key height, then until the width is at most 75% of the key width.
					// An 80x60 icon on a 60x60 key becomes 72x54, 64x48, 57x43, 51x38 and then
					// 45x34.
					while (iconHeight > iconkey.height * 0.75) {
						iconHeight = (int) (iconHeight * 0.90);
						iconWidth = (int) (iconWidth * 0.90);
					}
					while (iconWidth > iconkey.width * 0.75) {
						iconHeight = (int) (iconHeight * 0.90);
						iconWidth = (int) (iconWidth * 0.90);
					}

					// Centers the shrunk icon in the padded area. The translate is undone right
					// after the draw so the key canvas is left as it was.
					int iconX = (iconkey.width - keyPadding.left
							- keyPadding.right - iconWidth)
							/ 2
							+ keyPadding.left;
					int iconY = (iconkey.height - keyPadding.top
							- keyPadding.bottom - iconHeight)
							/ 2
							+ keyPadding.top;
					keyCanvas.translate(iconX, iconY);
					((Keyboard.Key) iconkey).icon.setBounds(0, 0, iconWidth, iconHeight);
					((Keyboard.Key) iconkey).icon.draw(keyCanvas);
					keyCanvas.translate(-iconX, -iconY);

				}

				// 是否需要半透明
				if (isKeyboardDimmed()) {
					textPaint.setColor(0x7f000000);
					keyCanvas.drawRect(0f, 0f, iconkey.width, iconkey.height, textPaint);
					textPaint.setColor(labelColor); // 恢复文字颜色
				}

				canvas.drawBitmap(bitmap, 0, 0, textPaint);

				canvas.translate(-iconkey.x - left, -iconkey.y - top);

			}
		}

		// w and h are the full display size, not the view size, and are compared below to choose
		// landscape or portrait placement.
		Display display = ((WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		int canvasWidth = canvas.getWidth();
		// keyHeight assumes four rows in the view's height. keyWidth is half of a tenth-wide
		// column.
		int keyHeight = getBottom() / 4;
		int keyWidth = canvasWidth / 20;

		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(0.0f);

		textPaint.setTextSize((symbolTextSize > 0 ? symbolTextSize : 18));
		textPaint.setColor(0xffa0a0a0);
		// Mode 0 puts the symbols an eighth of a key down; other modes use a sixth, a different
		// color, and size 12 on landscape displays when symbolTextSize is unset.
		switch (keyboardMode) {
		case 0:
			labelY = keyHeight / 8 + verticalOffset;
			break;
		case 1:
		case 2:
			labelY = keyHeight / 6 + verticalOffset;
			textPaint.setColor(0xff000000);
			if (w > h) {
				textPaint
						.setTextSize(symbolTextSize > 0 ? symbolTextSize
								: 12);
			}
			break;
		default:
			labelY = keyHeight / 6 + verticalOffset;
			textPaint.setColor(-2013265920);
			if (w > h) {
				textPaint
						.setTextSize(symbolTextSize > 0 ? symbolTextSize
								: 12);
			}
			break;

		}

		// For a 480-wide canvas, keyWidth is 24, labelX is 13 plus its offset, and secondaryLabelX
		// is 24-12 = 12 plus its offset.
		labelX = canvasWidth / 35 + labelXOffset;
		secondaryLabelX = keyWidth - canvasWidth / 40 + secondaryLabelXOffset;
		if (keyboardType == 1) {
			// Type 1 draws four symbol rows aligned to ten columns, each symbol starting at
			// keyWidth minus half its width plus k tenths of the canvas. Rows 3 and 4 move right
			// by 5% of the width, and row 4 starts one column in. Each row sits a quarter row
			// height plus labelY below its row top.
			textPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
			int k = 0;
			switch (keyboardMode) {
			default:
			case 0:
				break;

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				break;

			}
			// With the display rotated 90 or 270 degrees, a width greater than height uses labelX,
			// otherwise secondaryLabelX. Unrotated, width at least equal to height uses labelX. A
			// square display therefore picks differently in the two branches.
			int orientation = display.getOrientation();
			if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
				if (w > h) {
					// {|@#$%^&*()}
					for (k = 0; k < 10; k++) {
						// Each pass takes one character as its own string so it can be measured
						// and centered on its column.
						String word = "|@#$%^&*()".substring(k, k + 1);
						float halfWidth = textPaint.measureText(word) / 2.0f;
						// With a 480 canvas, row height 60 and labelY 10, the third symbol 10
						// pixels wide starts at 24-5+96+labelX on y 15+10 = 25.
						canvas.drawText(word, keyWidth - halfWidth + k * canvasWidth
								/ 10 + labelX, (int) (0.25 * inputMethod
								.getKeyRowHeight()) + labelY, textPaint);

					}

					// {`~_-=+/÷[]}
					for (k = 0; k < 10; k++) {
						String word = "`~_-=+/\u00f7[]".substring(k, k + 1);
						float halfWidth = textPaint.measureText(word) / 2.0f;
						canvas.drawText(word, keyWidth
								- halfWidth
								+ k
								* canvasWidth / 10 + labelX, inputMethod
								.getKeyRowHeight()
								+ (int) (0.25 * inputMethod
										.getKeyRowHeight()) + labelY,
								textPaint);
					}

					// The third row has nine symbols, shifted right by 5% of the canvas width.
					for (k = 0; k < 9; k++) {
						String word = "\u00a2\u00a3\u00a5\u20ac\u00a9<>{}"
								.substring(k, k + 1);
						float halfWidth = textPaint.measureText(word) / 2.0f;
						canvas.drawText(
								word,
								(int) (canvasWidth * 0.05 + keyWidth - halfWidth
										+ k * canvasWidth / 10) + labelX,
								inputMethod.getKeyRowHeight()
										* 2
										+ (int) (0.25 * inputMethod
												.getKeyRowHeight())
										+ labelY, textPaint);
					}

					// Using k+1 starts the fourth row's seven symbols in the second column.
					for (k = 0; k < 7; k++) {
						String word = "\\;:'\"!?".substring(k, k + 1);
						float halfWidth = textPaint.measureText(word) / 2.0f;
						canvas.drawText(
								word,
								(int) (canvasWidth * 0.05 + keyWidth - halfWidth
										+ (k + 1) * canvasWidth / 10) + labelX,
								inputMethod.getKeyRowHeight()
										* 3
										+ (int) (0.25 * inputMethod
												.getKeyRowHeight())
										+ labelY, textPaint);
					}

				} else {
					// {|@#$%^&*()}
					for (k = 0; k < 10; k++) {
						// These four rows match the ones above, except that x is offset by
						// secondaryLabelX instead of labelX.
						String word = "|@#$%^&*()".substring(k, k + 1);
						float halfWidth = textPaint.measureText(word) / 2.0f;

						canvas.drawText(word,
								keyWidth - halfWidth + k * canvasWidth / 10
										+ secondaryLabelX,
								(int) (0.25 * inputMethod.getKeyRowHeight())
										+ labelY, textPaint);

					}

					// {`~_-=+/÷[]}
					for (k = 0; k < 10; k++) {
						String word = "`~_-=+/\u00f7[]".substring(k, k + 1);
						float halfWidth = textPaint.measureText(word) / 2.0f;

						canvas.drawText(word, keyWidth - halfWidth + k * canvasWidth
								/ 10 + secondaryLabelX, inputMethod
								.getKeyRowHeight()
								+ (int) (0.25 * inputMethod
										.getKeyRowHeight()) + labelY,
								textPaint);

					}

					for (k = 0; k < 9; k++) {
						String word = "\u00a2\u00a3\u00a5\u20ac\u00a9<>{}"
								.substring(k, k + 1);
						float halfWidth = textPaint.measureText(word) / 2.0f;

						canvas.drawText(
								word,
								(int) (canvasWidth * 0.05 + keyWidth - halfWidth
										+ k * canvasWidth / 10)
										+ secondaryLabelX, inputMethod
										.getKeyRowHeight()
										* 2
										+ (int) (0.25 * inputMethod
												.getKeyRowHeight())
										+ labelY, textPaint);
					}

					for (k = 0; k < 7; k++) {
						String word = "\\;:'\"!?".substring(k, k + 1);
						float halfWidth = textPaint.measureText(word) / 2.0f;

						canvas.drawText(
								word,
								(int) (canvasWidth * 0.05 + keyWidth - halfWidth
										+ (k + 1)
										* canvasWidth
										/ 10)
										+ secondaryLabelX, inputMethod
										.getKeyRowHeight()
										* 3
										+ (int) (0.25 * inputMethod
												.getKeyRowHeight())
										+ labelY, textPaint);
					}
				}
			} else {
				// The unrotated case repeats the same four rows, switching between labelX and
				// secondaryLabelX.
				if (w >= h) {
					// {|@#$%^&*()}
					for (k = 0; k < 10; k++) {
						String word = "|@#$%^&*()".substring(k, k + 1);
						float halfWidth = textPaint.measureText(word) / 2.0f;

						canvas.drawText(word,
								keyWidth - halfWidth + k * canvasWidth / 10 + labelX,
								(int) (0.25 * inputMethod.getKeyRowHeight())
										+ labelY, textPaint);

					}

					// {`~_-=+/÷[]}
					for (k = 0; k < 10; k++) {
						String word = "`~_-=+/\u00f7[]".substring(k, k + 1);
						float halfWidth = textPaint.measureText(word) / 2.0f;

						canvas.drawText(word, keyWidth - halfWidth + k * canvasWidth
								/ 10 + labelX, inputMethod
								.getKeyRowHeight()
								+ (int) (0.25 * inputMethod
										.getKeyRowHeight()) + labelY,
								textPaint);

					}

					for (k = 0; k < 9; k++) {
						String word = "\u00a2\u00a3\u00a5\u20ac\u00a9<>{}"
								.substring(k, k + 1);
						float halfWidth = textPaint.measureText(word) / 2.0f;

						canvas.drawText(
								word,
								(int) (canvasWidth * 0.05 + keyWidth - halfWidth
										+ k * canvasWidth / 10) + labelX,
								inputMethod.getKeyRowHeight()
										* 2
										+ (int) (0.25 * inputMethod
												.getKeyRowHeight())
										+ labelY, textPaint);
					}

					for (k = 0; k < 7; k++) {
						String word = "\\;:'\"!?".substring(k, k + 1);
						float halfWidth = textPaint.measureText(word) / 2.0f;

						canvas.drawText(
								word,
								(int) (canvasWidth * 0.05 + keyWidth - halfWidth
										+ (k + 1) * canvasWidth / 10) + labelX,
								inputMethod.getKeyRowHeight()
										* 3
										+ (int) (0.25 * inputMethod
												.getKeyRowHeight())
										+ labelY, textPaint);
					}

				} else {
					// {|@#$%^&*()}
					for (k = 0; k < 10; k++) {
						String word = "|@#$%^&*()".substring(k, k + 1);
						float halfWidth = textPaint.measureText(word) / 2.0f;

						canvas.drawText(word,
								keyWidth - halfWidth + k * canvasWidth / 10
										+ secondaryLabelX,
								(int) (0.25 * inputMethod.getKeyRowHeight())
										+ labelY, textPaint);

					}

					// {`~_-=+/÷[]}
					for (k = 0; k < 10; k++) {
						String word = "`~_-=+/\u00f7[]".substring(k, k + 1);
						float halfWidth = textPaint.measureText(word) / 2.0f;

						canvas.drawText(word, keyWidth - halfWidth + k * canvasWidth
								/ 10 + secondaryLabelX, inputMethod
								.getKeyRowHeight()
								+ (int) (0.25 * inputMethod
										.getKeyRowHeight()) + labelY,
								textPaint);

					}

					for (k = 0; k < 9; k++) {
						String word = "\u00a2\u00a3\u00a5\u20ac\u00a9<>{}"
								.substring(k, k + 1);
						float halfWidth = textPaint.measureText(word) / 2.0f;

						canvas.drawText(
								word,
								(int) (canvasWidth * 0.05 + keyWidth - halfWidth
										+ k * canvasWidth / 10)
										+ secondaryLabelX, inputMethod
										.getKeyRowHeight()
										* 2
										+ (int) (0.25 * inputMethod
												.getKeyRowHeight())
										+ labelY, textPaint);
					}

					for (k = 0; k < 7; k++) {
						String word = "\\;:'\"!?".substring(k, k + 1);
						float halfWidth = textPaint.measureText(word) / 2.0f;

						canvas.drawText(
								word,
								(int) (canvasWidth * 0.05 + keyWidth - halfWidth
										+ (k + 1)
										* canvasWidth
										/ 10)
										+ secondaryLabelX, inputMethod
										.getKeyRowHeight()
										* 3
										+ (int) (0.25 * inputMethod
												.getKeyRowHeight())
										+ labelY, textPaint);
					}
				}

			}

		} else if (keyboardType == 3) {
			// 此类型无需额外绘制
		} else if (keyboardType == 4) {
			// Types 4 to 6 draw one fixed character, right-aligned, 3.3 key heights plus a third
			// of a key down. In portrait (canvas 480, keyHeight 60, glyph 20 wide) the size is 20
			// and textX is int(24+33.6-10+216) = 263, drawn at 263*1.1 = 289.3 and y 20+198 = 218.
			// Landscape uses size 2/5 of a key and folds the 1.1 factor into the column term.
			textPaint.setTextAlign(android.graphics.Paint.Align.RIGHT);

			switch (keyboardMode) {
			default:
				break;

			case 0:
				textPaint.setColor(-6250336);
				break;

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				textPaint.setColor(-2013265920);
				break;
			}
			if (h > w) {
				textPaint.setTextSize(keyHeight / 3);
				String label = "\u5009";
				// Despite its name, the value first holds the full glyph width and is halved on
				// the next line.
				float halfWidth = textPaint.measureText(label);
				halfWidth /= 2F;
				int textX = (int) ((double) keyWidth + (double) canvasWidth
						* 0.07D - halfWidth + (4.5D * (double) canvasWidth) / 10D);
				canvas.drawText(label,
						(float) ((double) textX * 1.1D),
						(float) (keyHeight / 3 + (double) keyHeight * 3.3D),
						textPaint);
			} else {
				textPaint.setTextSize(keyHeight * 2 / 5);
				String label = "\u5009";
				float halfWidth = textPaint.measureText(label);
				halfWidth /= 2F;
				int textX = (int) ((double) keyWidth + (double) canvasWidth
						* 0.06D - halfWidth + (4.5D * (double) canvasWidth) / 10D * 1.1D);
				canvas.drawText(label,
						(float) textX,
						(float) (keyHeight / 3 + (double) keyHeight * 3.3D),
						textPaint);
			}
		} else if (keyboardType == 5) {
			textPaint.setTextAlign(android.graphics.Paint.Align.RIGHT);
			// This size applies only until a branch below sets it again.
			textPaint.setTextSize(keyHeight / 3);
			switch (keyboardMode) {
			default:
				break;

			case 0:
				textPaint.setColor(-6250336);
				break;

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				textPaint.setColor(-2013265920);
				break;
			}
			if (h > w) {
				textPaint.setTextSize(keyHeight / 3);
				String label = "速";
				float halfWidth = textPaint.measureText(label);
				halfWidth /= 2F;
				int textX = (int) ((double) keyWidth + (double) canvasWidth
						* 0.07D - halfWidth + (4.5D * (double) canvasWidth) / 10D);
				canvas.drawText(label,
						(float) ((double) textX * 1.1D),
						(float) (keyHeight / 3 + (double) keyHeight * 3.3D),
						textPaint);
			} else {
				textPaint.setTextSize(keyHeight * 2 / 5);
				String label = "速";
				float halfWidth = textPaint.measureText(label);
				halfWidth /= 2F;
				int textX = (int) ((double) keyWidth + (double) canvasWidth
						* 0.06D - halfWidth + (4.5D * (double) canvasWidth) / 10D * 1.1D);
				canvas.drawText(label,
						(float) textX,
						(float) (keyHeight / 3 + (double) keyHeight * 3.3D),
						textPaint);
			}
		} else if (keyboardType == 6) {
			textPaint.setTextAlign(android.graphics.Paint.Align.RIGHT);
			textPaint.setTextSize(keyHeight / 3);
			switch (keyboardMode) {
			default:
				break;

			case 0:
				textPaint.setColor(-6250336);
				break;

			case 1:
			case 2:
				// Type 6 alone uses black in modes 1 and 2.
				textPaint.setColor(Color.BLACK);
				break;

			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				textPaint.setColor(-2013265920);
				break;
			}
			if (h > w) {
				textPaint.setTextSize(keyHeight / 3);
				String label = "廣";
				float halfWidth = textPaint.measureText(label);
				halfWidth /= 2F;
				int textX = (int) ((double) keyWidth + (double) canvasWidth
						* 0.07D - halfWidth + (4.5D * (double) canvasWidth) / 10D);
				canvas.drawText(label,
						(float) ((double) textX * 1.1D),
						(float) (keyHeight / 3 + (double) keyHeight * 3.3D),
						textPaint);
			} else {
				textPaint.setTextSize(keyHeight * 2 / 5);
				String label = "廣";
				float halfWidth = textPaint.measureText(label);
				halfWidth /= 2F;
				int textX = (int) ((double) keyWidth + (double) canvasWidth
						* 0.06D - halfWidth + (4.5D * (double) canvasWidth) / 10D * 1.1D);
				canvas.drawText(label,
						(float) textX,
						(float) (keyHeight / 3 + (double) keyHeight * 3.3D),
						textPaint);
			}
		} else if (keyboardType == 2) {

			// Type 2 draws digit characters, an icon grid and a side fill, all placed from the
			// first key's size.
			char digitChars[] = inputMethod.getDigitChars();
			List<Keyboard.Key> rowKeys = getKeyboard().getKeys();
			int rowHeight = rowKeys.get(0).height;
			// keyTextSize is about 80 for any row height. Row height 60 gives 40/60*120 = 80, and
			// 50 gives 33/50*120 = 79, since 2/3 of the row uses int division. It is used only as
			// spacing slack for the digits.
			float f = rowHeight * 2 / 3;
			float f1 = rowHeight;
			float f2 = 1.0F;
			f *= f2;
			f = f / f1 * 1.0F;
			int keyTextSize = (int) (f * 120F);
			// firstKeyX also serves as the icon grid's horizontal shift and is adjusted there.
			int firstKeyX = keys[0].x;
			int firstKeyWidth = keys[0].width;
			boolean noDigits = false;
			int digitYOffset = 0;
			// No array, or a first character of '\0', means no digits are drawn and the icon grid
			// takes the digits' room.
			if (digitChars != null) {
				if (digitChars[0] != 0) {
					// Modes 1 to 7 push the digits down by an eighth of a row. The push doubles
					// only when the display is wider than tall and one side is under 320, for
					// example 6 to 12 for a row of 48.
					switch (keyboardMode) {
					default:
						break;

					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
						digitYOffset = rowHeight / 8;

						if (h >= 320 && w >= 320 || w <= h) {
							break;
						}
						digitYOffset += digitYOffset;
						break;
					}
					if (highlightState > 0) { // 高亮数值显示颜色
						textPaint.setColor(highlightColor);
					} else {
						textPaint.setColor(normalColor);
					}
					textPaint.setTextSize(textFontSize);

					// Indexes 0 to 2 read characters 6 to 8 and indexes 6 to 8 read 0 to 2.
					// Characters past the array are skipped: with five characters only indexes 3
					// and 4 are drawn.
					for (int index = 0; index < digitChars.length; index++) {
						int charIndex;

						// 第一行与第三行的字符对调显示
						if (index >= 6) {
							charIndex = index - 6;
						} else if (index < 3) {
							charIndex = index + 6;
						} else {
							charIndex = index;
						}
						if (charIndex >= digitChars.length) {
							continue;
						}
						String s = String.valueOf(digitChars[charIndex]);

						// Each character moves right by two thirds of its own width.
						float charOffset = 2 * textPaint.measureText(s) / 3F;

						Rect rect = new Rect();
						// The height is taken from one fixed reference glyph so every digit shares
						// the same baseline whatever its own glyph.
						textPaint.getTextBounds("國", 0, 1, rect);

						int charHeight = rect.height();

						int charX = 0;

						// If the glyph plus the slack fits in the first key, the characters start
						// a third of the leftover into the second column. For width 120 at x 0,
						// glyph 15 and slack 80: 25/3 = 8, so x is 128. Otherwise they start
						// exactly at the second column.
						if (textPaint.measureText(s) + keyTextSize < firstKeyWidth) {
							charX = (int) (firstKeyWidth - textPaint.measureText(s) - keyTextSize)
									/ 3 + firstKeyWidth + firstKeyX;
						} else {
							charX = firstKeyWidth + firstKeyX;
						}

						// The column is index%3 keys right and the row is index/3 rows down. For
						// index 4, row 60 and glyph height 20 with no push, y is 60+10+20 = 90.
						// The last branch centers the glyph in its row and ignores digitYOffset.
						if (h > w) {
							canvas.drawText(s, charX + index % 3 * firstKeyWidth + charOffset,
									index / 3 * rowHeight + rowHeight / 6 + charHeight
											+ digitYOffset, textPaint);
						} else if (charHeight - rowHeight < 0) {
							canvas.drawText(s, charX + index % 3 * firstKeyWidth + charOffset,
									index / 3 * rowHeight + rowHeight / 6 + charHeight
											+ digitYOffset, textPaint);
						} else {
							canvas.drawText(
									s,
									charX + index % 3 * firstKeyWidth + charOffset,
									index / 3
											* rowHeight
											+ (charHeight - rowHeight) / 2
											+ charHeight, textPaint);
						}
					}

				} else {
					noDigits = true;
				}
			} else {
				noDigits = true;
			}

			// The icon grid draws the drawable at iconIndex from each of the nine arrays as a 3x3
			// block. Each icon's right edge sits one pixel before the right edge of key columns 2,
			// 3 and 4 in rows 1 to 3.
			if (iconIndex != -1) {
				int cellHeight = rowKeys.get(0).height;
				int cellWidth = rowKeys.get(0).width;
				// These four ordinals are compared against iconIndex, so iconIndex must use the
				// same numbering as BitmapId.
				boolean hideMiddleRow = iconIndex == BitmapId.kIMBitmapPYNone.ordinal()
						|| iconIndex == BitmapId.kIMBitmapSTIMNone.ordinal()
						|| iconIndex == BitmapId.kIMBitmapNone.ordinal()
						|| iconIndex == BitmapId.kIMBitmapCYNone.ordinal();

				int iconWidth = 0;
				int iconHeight = 0;
				// When both display sides are at least 480, the icon is 1.425 times the cell
				// height wide and 0.95 times tall. If it is wider than 1.2 cells, both sides scale
				// by cellWidth/iconWidth: cell 70x80 gives 114x76, which becomes about 70x46.
				// Compact mode then multiplies by 0.7. Smaller displays use fixed sizes.
				if (h >= 320 && w >= 320) {
					if (h >= 480 && w >= 480) {
						iconWidth = (int) (240.0D * ((float) cellHeight * 0.95D / 160.0D));
						iconHeight = (int) (cellHeight * 0.95D);
						if ((float) iconWidth > (float) (cellWidth * 1.2D)) {
							iconHeight = (int) (iconHeight
									* (1.0F + (float) (cellWidth - iconWidth)
											/ iconWidth));
							iconWidth = (int) ((1.0F + (float) (cellWidth - iconWidth) / (float) iconWidth) * (float) iconWidth);
						}
						// 紧凑模式
						if (inputMethod.isCompact()) {
							iconWidth = (int) ((double) iconWidth * 0.7D);
							iconHeight = (int) ((double) iconHeight * 0.7D);
						}
					} else {
						iconWidth = 53;
						iconHeight = 35;
						if (w > h) {
							iconWidth = 48;
							iconHeight = 32;
						}
					}
				} else {
					iconWidth = 42;
					iconHeight = 28;
					if (w > h) {
						iconWidth = 38;
						iconHeight = 25;
					}
				}
				if (w > h) {
					switch (keyboardMode) {
					default:
						break;

					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
						break;
					}
				}

				// Without digits the grid shifts by -cell + icon + 1 + cell/2 - 2*icon/3, which is
				// -43 for cell 120 and icon 48. With digits it shifts left by a third of the space
				// left after one reference glyph and the icon, for example -17 for a 20-wide
				// glyph.
				if (noDigits) {
					firstKeyX = -cellWidth + iconWidth + 1 + cellWidth
							/ 2 - (iconWidth
							* 2) / 3 + firstKeyX;
				} else if (textPaint.measureText("一") + iconWidth < cellWidth) {
					firstKeyX = (int) -(cellWidth
							- textPaint.measureText("一") - iconWidth) / 3
							+ firstKeyX;
				}
				int iconTop = 0;

				// Icons sit at the bottom of the first row. Compact mode 0 raises them by a
				// further 15% of the row height.
				if (inputMethod.isCompact() && keyboardMode == 0) {
					iconTop = rowHeight - iconHeight - (int) (rowHeight * 0.15D);
				} else {
					iconTop = rowHeight - iconHeight;
				}

				// Array equals is reference identity, so the local arrays are replaced only when
				// the input method handed out a new first array.
				inputMethod.refreshKeyDrawables();
				if (keyDrawables1 == null
						|| !keyDrawables1.equals(inputMethod.keyDrawables1)) {
					keyDrawables1 = inputMethod.keyDrawables1;
					keyDrawables2 = inputMethod.keyDrawables2;
					keyDrawables3 = inputMethod.keyDrawables3;
					keyDrawables4 = inputMethod.keyDrawables4;
					keyDrawables5 = inputMethod.keyDrawables5;
					keyDrawables6 = inputMethod.keyDrawables6;
					keyDrawables7 = inputMethod.keyDrawables7;
					keyDrawables8 = inputMethod.keyDrawables8;
					keyDrawables9 = inputMethod.keyDrawables9;
				}
				// The icon set loads lazily on first use of an index. Only the first array's slot
				// is checked, so the other eight must gain this index whenever it does.
				if (keyDrawables1[iconIndex] == null) {
					inputMethod.loadIconDrawables(iconIndex);
					keyDrawables1 = inputMethod.keyDrawables1;
					keyDrawables2 = inputMethod.keyDrawables2;
					keyDrawables3 = inputMethod.keyDrawables3;
					keyDrawables4 = inputMethod.keyDrawables4;
					keyDrawables5 = inputMethod.keyDrawables5;
					keyDrawables6 = inputMethod.keyDrawables6;
					keyDrawables7 = inputMethod.keyDrawables7;
					keyDrawables8 = inputMethod.keyDrawables8;
					keyDrawables9 = inputMethod.keyDrawables9;
				}

				// Each cell sets the target rectangle, renders it to a bitmap (which moves the
				// bounds back to the origin), and draws the bitmap at the same left and top. With
				// cell 120, icon 48 and no shift, the lefts are 191, 311 and 431.
				keyDrawables1[iconIndex].setBounds(2 * cellWidth - iconWidth - 1 + firstKeyX,
						iconTop, 2 * cellWidth - 1 + firstKeyX, iconHeight + iconTop);
				cachedBitmap1 = drawableToBitmap(keyDrawables1[iconIndex]);
				canvas.drawBitmap(cachedBitmap1, 2 * cellWidth - iconWidth - 1 + firstKeyX, iconTop,
						null);

				keyDrawables2[iconIndex].setBounds(3 * cellWidth - iconWidth - 1 + firstKeyX,
						iconTop, 3 * cellWidth - 1 + firstKeyX, iconHeight + iconTop);
				cachedBitmap2 = drawableToBitmap(keyDrawables2[iconIndex]);
				canvas.drawBitmap(cachedBitmap2, 3 * cellWidth - iconWidth - 1 + firstKeyX, iconTop,
						null);

				keyDrawables3[iconIndex].setBounds(4 * cellWidth - iconWidth - 1 + firstKeyX,
						iconTop, 4 * cellWidth - 1 + firstKeyX, iconHeight + iconTop);
				cachedBitmap3 = drawableToBitmap(keyDrawables3[iconIndex]);
				canvas.drawBitmap(cachedBitmap3, 4 * cellWidth - iconWidth - 1 + firstKeyX, iconTop,
						null);
				// The middle row is left out for the four icon indexes checked above.
				if (!hideMiddleRow) {
					keyDrawables4[iconIndex].setBounds(2 * cellWidth - iconWidth - 1
							+ firstKeyX, rowHeight + iconTop, 2 * cellWidth - 1 + firstKeyX,
							rowHeight + iconHeight + iconTop);
					cachedBitmap4 = drawableToBitmap(keyDrawables4[iconIndex]);
					canvas.drawBitmap(cachedBitmap4,
							(2 * cellWidth - iconWidth) - 1 + firstKeyX, rowHeight + iconTop, null);

					keyDrawables5[iconIndex].setBounds(3 * cellWidth - iconWidth - 1
							+ firstKeyX, rowHeight + iconTop, 3 * cellWidth - 1 + firstKeyX,
							rowHeight + iconHeight + iconTop);
					cachedBitmap5 = drawableToBitmap(keyDrawables5[iconIndex]);
					canvas.drawBitmap(cachedBitmap5,
							(3 * cellWidth - iconWidth) - 1 + firstKeyX, rowHeight + iconTop, null);

					keyDrawables6[iconIndex].setBounds(4 * cellWidth - iconWidth - 1
							+ firstKeyX, rowHeight + iconTop, 4 * cellWidth - 1 + firstKeyX,
							rowHeight + iconHeight + iconTop);
					cachedBitmap6 = drawableToBitmap(keyDrawables6[iconIndex]);
					canvas.drawBitmap(cachedBitmap6, 4 * cellWidth - iconWidth - 1 + firstKeyX,
							rowHeight + iconTop, null);

				}

				keyDrawables7[iconIndex].setBounds(2 * cellWidth - iconWidth - 1 + firstKeyX,
						rowHeight * 2 + iconTop, 2 * cellWidth - 1 + firstKeyX,
						rowHeight * 2 + iconHeight + iconTop);
				cachedBitmap7 = drawableToBitmap(keyDrawables7[iconIndex]);
				canvas.drawBitmap(cachedBitmap7, 2 * cellWidth - iconWidth - 1 + firstKeyX,
						rowHeight * 2 + iconTop, null);

				keyDrawables8[iconIndex].setBounds(3 * cellWidth - iconWidth - 1 + firstKeyX,
						rowHeight * 2 + iconTop, 3 * cellWidth - 1 + firstKeyX,
						rowHeight * 2 + iconHeight + iconTop);
				cachedBitmap8 = drawableToBitmap(keyDrawables8[iconIndex]);
				canvas.drawBitmap(cachedBitmap8, (3 * cellWidth - iconWidth) - 1 + firstKeyX,
						rowHeight * 2 + iconTop, null);

				keyDrawables9[iconIndex].setBounds(4 * cellWidth - iconWidth - 1 + firstKeyX,
						rowHeight * 2 + iconTop, 4 * cellWidth - 1 + firstKeyX,
						iconHeight + rowHeight * 2 + iconTop);
				cachedBitmap9 = drawableToBitmap(keyDrawables9[iconIndex]);
				canvas.drawBitmap(cachedBitmap9, firstKeyX + (4 * cellWidth - iconWidth - 1),
						iconTop + rowHeight * 2, null);

			}

			// 画面板背景
			if (keys[4].x + keys[4].width < canvasWidth) {
				switch (keyboardMode) {
				default:
					break;

				case 0:
					textPaint.setColor(-7566700);
					break;

				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					textPaint.setColor(0xff000000);
					break;
				}
				canvas.drawRect(keys[4].x + keys[4].width, 0.0F,
						canvasWidth, h, textPaint);
			}

		}

		// The shared paint is left at size 18 for whatever reads it next.
		textPaint.setTextSize(18.0F);
	}

	public final void setSecondaryLabelXOffset(int offset) {
		secondaryLabelXOffset = offset;
	}

	public final int getKeyboardType() {
		return keyboardType;
	}

	public final void recycleCachedBitmaps() {

		if (cachedBitmap1 != null) {
			cachedBitmap1.recycle();
		}
		cachedBitmap1 = null;

		if (cachedBitmap2 != null) {
			cachedBitmap2.recycle();
		}
		cachedBitmap2 = null;

		if (cachedBitmap3 != null) {
			cachedBitmap3.recycle();
		}
		cachedBitmap3 = null;

		if (cachedBitmap4 != null) {
			cachedBitmap4.recycle();
		}
		cachedBitmap4 = null;

		if (cachedBitmap5 != null) {
			cachedBitmap5.recycle();
		}
		cachedBitmap5 = null;

		if (cachedBitmap6 != null) {
			cachedBitmap6.recycle();
		}
		cachedBitmap6 = null;

		if (cachedBitmap7 != null) {
			cachedBitmap7.recycle();
		}
		cachedBitmap7 = null;

		if (cachedBitmap8 != null) {
			cachedBitmap8.recycle();
		}
		cachedBitmap8 = null;

		if (cachedBitmap9 != null) {
			cachedBitmap9.recycle();
		}
		cachedBitmap9 = null;

		// This only asks the runtime to collect; it does not wait for memory to be freed.
		System.gc();

	}

}
