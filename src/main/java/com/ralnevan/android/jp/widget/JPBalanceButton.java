/*
 * Renders a wide balance button into an offscreen ARGB bitmap and uses that bitmap as the view's
 * background. Either initialize overload sizes the frame and the bitmap, paints a "---"
 * placeholder, and then requests the balance from a BalanceFactory client. When the balance
 * arrives, the button repaints with the number; a click opens the bank UI and fetches the balance
 * again when it is dismissed. Each repaint fits a 3:1 content rect into the frame, scales a set of
 * measurements based on a 148-pixel width to that rect, and carves it into text, coin, currency
 * and balance regions with the slice helpers. It then draws the gradient background, the coin
 * bitmap and two text lines; while its window is visible the button is registered with
 * BalanceController.
 */
package com.ralnevan.android.jp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.BalanceController;
import com.ralnevan.android.jp.BalanceFactory;
import com.ralnevan.android.social.BalanceButton;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Text;

public final class JPBalanceButton extends BalanceButton {
	/**
	 * Layout measurements in pixels of a 148-wide content rect; drawImage fills a fresh instance
	 * on each repaint and scales it before slicing.
	 */
	class Styles {
		public class Area {
			public float fontSize = 0;
			public float width = 0;
			public float height = 0;
			public RectF margin = new RectF();
			
			/**
			 * Multiplies every measurement, including all four margins, by the same factor so the
			 * proportions of the base layout are kept.
			 */
			public void scale(float scale) {
				fontSize *= scale;
				width *= scale;
				height *= scale;
				margin.top *= scale;
				margin.left *= scale;
				margin.bottom *= scale;
				margin.right *= scale;
				
				return;
			}
		}
		
		public Area textArea = new Area(); 
		public Area imageArea = new Area();
		public Area currencyArea = new Area();
		public Area balanceArea = new Area();
		
		public float cornerRadius;
		public int outlineWidth;
		
		/**
		 * Scales all four areas plus the corner radius and outline width. Because outlineWidth is
		 * an int, the compound assignment truncates: 2 scaled by 1.5 gives 3, and 2 scaled by 1.4
		 * gives 2.
		 */
		public void scale(float scale) {
			textArea.scale(scale);
			imageArea.scale(scale);
			currencyArea.scale(scale);
			balanceArea.scale(scale);
			
			cornerRadius *= scale;
			outlineWidth *= scale;
			
			return;
		}
		
	}

    /**
     * Content is fitted as width = 3 × height inside whatever frame is given; see getMainRect.
     */
    private static final int ASPECT_RATIO = 3;          // width/height
    /**
     * Width of the content rect at which the base measurements in drawImage apply unscaled; a
     * 444-wide content rect gives scale 3.
     */
    private static final int BASE_WIDTH = 148;
    private static final String TAG = "JPBalanceButton";

    /**
     * Single offscreen image that every repaint draws into in place; it is sized once by
     * initialize and also handed out by getImage.
     */
    Bitmap mBitmap;
    /**
     * Copy of the frame: its size sets the bitmap and background bounds, and getMainRect centers
     * the content inside it.
     */
    Rect mRect;
    /**
     * Cache for getCurrencyName, filled on the first draw.
     */
    String mCurrencyName;

	public JPBalanceButton(Context context) {
		super(context);
	}
	
	public JPBalanceButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public JPBalanceButton(final Context context, final AttributeSet attrs, final int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	/**
	 * Copies the rect so later changes by the caller do not move this button. The bitmap must
	 * exist before drawButton runs, and the placeholder is drawn first so the button has an image
	 * until the balance request answers.
	 */
	@Override
	public void initialize(final Rect rect) {
        mRect = new Rect(rect);
        
        setFrame(mRect.left, mRect.top, mRect.right, mRect.bottom);
        setAlpha(0xE5);
        
        mBitmap = Bitmap.createBitmap(mRect.width(), mRect.height(), Bitmap.Config.ARGB_8888);
        
        drawButton("---");
        
        update();
        
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setOnClickListener(new View.OnClickListener() {
            public void onClick(final View button) {
                Service.showBankUi(new Service.OnDialogComplete() {
                    @Override
                    public void onDismiss() {
                        update();
                    }
                });
            }
        });

	}

    /**
     * Same setup as the Rect overload, with the frame anchored at the origin.
     */
    @Override
    public void initialize(int width, int height) {
        mRect = new Rect(0, 0, width, height);
        
        setFrame(mRect.left, mRect.top, mRect.right, mRect.bottom);
        setAlpha(0xE5);
        
        mBitmap = Bitmap.createBitmap(mRect.width(), mRect.height(), Bitmap.Config.ARGB_8888);
        
        drawButton("---");
        
        update();

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setOnClickListener(new View.OnClickListener() {
            public void onClick(final View button) {
                Service.showBankUi(new Service.OnDialogComplete() {
                    @Override
                    public void onDismiss() {
                        update();
                    }
                });
            }
        });
    }

    /**
     * Asks a new balance client for the current balance. On success it repaints with the integer
     * balance; on error it only logs, so the last drawn text stays.
     */
    @Override
    public void update() {
        BalanceFactory.createClient(this).getBalance(new BalanceFactory.OnGetBalanceComplete() {
            @Override
            public void onSuccess(BalanceFactory.Balance balance) {
                MLog.d(TAG, "getBalance is successed! balance=" + balance.balance + ", " +
                        "limitation=" + balance.limitation + ", state=" + balance.state);

                drawButton(Integer.toString(balance.balance));
            }

            @Override
            public void onError(com.ralnevan.android.Error error) {
                MLog.e(TAG, "getBalance error:" + error.toString());
            }
        });
    }

    @Override
    public Bitmap getImage() {
        return mBitmap;
    }

    /**
     * Detaches the current background, redraws the shared bitmap in place, then wraps it in a new
     * BitmapDrawable so the view picks up the changed pixels.
     */
    private void drawButton(String balance) {
        setBackgroundDrawable(null);
        Canvas canvas = new Canvas(mBitmap);
        drawImage(canvas, balance);
        
        setBackgroundDrawable(new BitmapDrawable(ActivityStorage.getInstance().getCurrent().getResources(), mBitmap));
    }

    /**
     * Ties registration with BalanceController to window visibility: the button is added when
     * shown and removed for any other visibility value.
     */
    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            // Add to BalanceController list
            BalanceController.getInstance().addBalanceButton(this);
        } else {
            // Remove from BalanceController list
            BalanceController.getInstance().removeBalanceButton(this);
        }
    }

    /**
     * Sets up the style values, fits and scales the layout, slices it into regions, then paints.
     * The whole bitmap is cleared to transparent first, so earlier balance text leaves no trace.
     */
    private void drawImage(final Canvas canvas, final String balance) {
        Styles styles = new Styles();

        // Base measurements in pixels for a 148-wide content rect; all of them are multiplied by
        // one scale factor below.
        styles.textArea.width           = 85;
        styles.textArea.height          = 40;
        styles.textArea.margin.left     = 5;
        styles.textArea.margin.bottom   = 2;
        styles.textArea.margin.right    = 3;
        styles.textArea.margin.top      = 3;

        styles.imageArea.width          = 42;
        styles.imageArea.height         = 42;
        styles.imageArea.margin.top     = 3;
        styles.imageArea.margin.right   = 5;
        styles.imageArea.margin.bottom  = 1;

        styles.currencyArea.height           = 15;
        styles.currencyArea.margin.bottom    = 3;
        styles.currencyArea.fontSize         = 11;

        styles.balanceArea.fontSize          = 18;

        styles.cornerRadius    = 6;
        styles.outlineWidth    = 2;

        // -----------------------------------------------------------------------
        // Draw rects
        // -----------------------------------------------------------------------

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // main rect
        Rect mainRect = getMainRect(mRect);
        
        // calculate scale
        float scale = mainRect.width() / (float)BASE_WIDTH;
        // Scaling happens before slicing, and the slice sizes are floored to ints. For example, a
        // 444×148 frame fits a 444×148 content rect at scale 3, so the text column becomes 3 × (5
        // + 85 + 3) = 279 pixels.
        styles.scale(scale);
        
        Rect intermRect[];
        
        // left region (text)
        intermRect = sliceHorizontal(mainRect, (int)Math.floor(styles.textArea.margin.left + styles.textArea.width + styles.textArea.margin.right));
        // At scale 1, with the content rect at x 0, the 93-pixel left column holds the text, and
        // intermRect2 keeps the remaining column from x 93 for the coin.
        Rect intermRect2 = intermRect[1];
        
        // bottom area in text region (text - balance)
        intermRect = sliceHorizontal(intermRect[0], (int)Math.floor(styles.textArea.margin.left + styles.textArea.width));
        // These four slices trim the left column to its margins. They keep x 0..90, keep y 0..43
        // (top margin plus height), drop x 0..5 and drop y 0..3, leaving an 85×40 textRect at (5,
        // 3) at scale 1.
        intermRect = sliceVertical(intermRect[0], (int)Math.floor(styles.textArea.margin.top + styles.textArea.height));
        intermRect = sliceHorizontal(intermRect[0], (int)Math.floor(styles.textArea.margin.left));
        intermRect = sliceVertical(intermRect[1], (int)Math.floor(styles.textArea.margin.top));
        Rect textRect = intermRect[1];
        
        // center/left area (image)
        intermRect = sliceHorizontal(intermRect2, (int)Math.floor(styles.imageArea.width));
        // Index 1 is the leftover right edge; imageRect is reassigned below from the 42-wide slice
        // at index 0.
        Rect imageRect = intermRect[1];
        
        // top area in center/left (image)
        intermRect = sliceVertical(intermRect[0], (int)Math.floor(styles.imageArea.margin.top + styles.imageArea.width));
        // Uses the image width as the slice height. With 42×42 base values this gives a square
        // 42×42 coin rect at (93, 3) at scale 1.
        intermRect = sliceVertical(intermRect[0], (int)Math.floor(styles.imageArea.margin.top));
        imageRect = intermRect[1];
        
        // text (currency - balance)
        intermRect = sliceVertical(textRect, (int)Math.floor(styles.currencyArea.height + styles.currencyArea.margin.bottom));
        // Index 0 is the top 18 rows of textRect (currency height plus gap). Index 1, kept as the
        // balance rect, is everything below it: 22 rows at scale 1.
        intermRect2 = intermRect[1];
        
        // bottom area in text (currency)
        intermRect = sliceVertical(intermRect[0], (int)Math.floor(styles.currencyArea.height));
        // The top 15 of those 18 rows hold the currency name, leaving a 3-row gap above the
        // balance.
        Rect currencyRect = intermRect[0];
        
        // top area in text (balance)
        Rect balanceRect = intermRect2;

        // -----------------------------------------------------------------------
        // Draw contents
        // -----------------------------------------------------------------------
        
        // mainRect
        dFillRect(canvas, mainRect, Color.BLACK);
        
        // text
        dFillRect(canvas, textRect, Color.RED);
        
        // coin
        dFillRect(canvas, imageRect, Color.BLUE);
        
        // currency
        dFillRect(canvas, currencyRect, 0xFFFF6600);
        
        // balance
        dFillRect(canvas, balanceRect, 0xFFFFCC00);
        
        // background
        drawBackground(canvas, new Rect(0, 0, mRect.width(), mRect.height()), styles.cornerRadius, styles.outlineWidth);
        
        // Coin and text are drawn after the background so they sit on top of it.
        drawCoinImage(canvas, imageRect);

        // Font sizes are scaled floats cut to ints; 11 at scale 1.5 gives 16.
        drawCurrencyName(canvas, currencyRect, (int)styles.currencyArea.fontSize);
        
        drawCurrencyAmount(canvas, balanceRect, (int)styles.balanceArea.fontSize, balance);
        
        return;
    }
    
	/**
	 * Centers the largest 3:1 rect that fits in the frame. A 300×120 frame is too tall (360 >
	 * 300), so the content is 300×100 with top 10. A 444×100 frame is wide enough, so the content
	 * is 300×100 with left 72. Integer division floors odd remainders.
	 */
	private Rect getMainRect(final Rect rect) {
        Rect mainRect;

        int frameHeight = rect.height();
        int frameWidth = rect.width();
        int contentHeight, contentWidth;
        
        if (frameHeight * ASPECT_RATIO > frameWidth) {
            contentHeight = frameWidth / ASPECT_RATIO;
            contentWidth = frameWidth;
        } else {
            contentHeight = frameHeight;
            contentWidth = ASPECT_RATIO * frameHeight;
        }

        mainRect = new Rect();
        
        mainRect.top = (frameHeight - contentHeight) / 2;
        mainRect.left = (frameWidth - contentWidth) / 2;
        mainRect.bottom = mainRect.top + contentHeight;
        mainRect.right = mainRect.left + contentWidth;

        return mainRect;
    }
    
    private void setWidth(final Rect rect, final int width) {
        rect.right = rect.left + width;
        return;
    }
    
    private void addWidth(final Rect rect, final int width) {
        rect.right += width;
        return;
    }
    
    private void setHeight(final Rect rect, final int height) {
        rect.bottom = rect.top + height;
        return;
    }
    
    private void addHeight(final Rect rect, final int height) {
        rect.bottom += height;
        return;
    }
    
    /**
     * Splits a rect into two side-by-side parts and returns {cut piece, remainder}. A non-negative
     * width cuts from the left: x 0..148 cut by 93 gives {0..93, 93..148}. A negative width cuts
     * from the right: -20 gives {128..148, 0..128}.
     */
    private Rect [] sliceHorizontal(final Rect rect, final int width) {
        Rect subRect = new Rect(rect);        // source (will be tailored)
        Rect newRect = new Rect(rect); // subtracted
        
        if (width < 0) {
            //  subRect  |  newRect
            // ----------|----------
            // __________XXXXXXXXXXX
            
            setWidth(newRect, -width);
            addWidth(subRect, width);
            // Moves the cut piece from the left edge to just past the shrunken remainder, which is
            // the right edge.
            newRect.offset(subRect.width(), 0);
        }
        else {
            // subRect  |  newRect
            // ---------|-----------
            // XXXXXXXXXX_________
            
            setWidth(newRect, width);
            // Shifting and then shrinking keeps the remainder's right edge fixed while its left
            // edge moves past the cut.
            subRect.offset(width, 0);
            addWidth(subRect, -width);
        }
        
        return new Rect [] {newRect, subRect};
    }

    /**
     * Vertical counterpart of sliceHorizontal. A non-negative height cuts from the top and a
     * negative one from the bottom; the result is again {cut piece, remainder}.
     */
    private Rect [] sliceVertical(final Rect rect, final int height) {
        Rect subRect = new Rect(rect);        // source (will be tailored)
        Rect newRect = new Rect(rect); // subtracted
        
        if (height < 0) {
            //  subRect
            //  newRect
            //  ---
            //  XXXXXXXXXX
            //  __________
            setHeight(newRect, -height);
            addHeight(subRect, height);
            newRect.offset(0, subRect.height());
        }
        else {
            //  newRect
            //  ___
            //  XXXXXXXXX
            //  subRect
            setHeight(newRect, height);
            subRect.offset(0, height);
            addHeight(subRect, -height);
        }
        
        return new Rect [] {newRect, subRect};
    }
    
    /**
     * The coin image is decoded on the first draw and reused for every later repaint.
     */
    Bitmap mCoinBitmap = null;
    /**
     * Source rect covering the whole bitmap, so drawBitmap scales the full coin into the target
     * rect.
     */
    Rect mCoinBitmapRect = null;

    private void drawCoinImage(final Canvas canvas, final Rect rect) {
        Paint paint;
        
        if (mCoinBitmap == null)
        {
            BitmapFactory.Options res_options = new BitmapFactory.Options();
            mCoinBitmap = BitmapFactory.decodeResource(ActivityStorage.getInstance().getCurrent().getResources(), 
                    Platform.getInstance().getCoinWhiteId(), res_options);
            mCoinBitmapRect = new Rect(0, 0, mCoinBitmap.getWidth(), mCoinBitmap.getHeight());
        }
        
        // Bitmap filtering smooths the resize when the decoded coin and imageRect differ in size.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        
        canvas.drawBitmap(mCoinBitmap, mCoinBitmapRect, rect, paint);
        
        return;
    }

    private void drawCurrencyName(final Canvas canvas, final Rect rect, final int fontSize) {
        String currencyName = getCurrencyName();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        
        paint.setColor(Color.WHITE);
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.create("DroidSansJapanese", Typeface.NORMAL));
        
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        
        int x, y;
        x = rect.left;
        // The baseline is placed so the font's lowest extent (fm.bottom, positive) touches the
        // rect's bottom edge, which keeps descenders inside the currency area.
        y = rect.bottom - fm.bottom;
        
        canvas.drawText(currencyName, x, y, paint);
        
        return;
    }
    

    private void drawCurrencyAmount(final Canvas canvas, final Rect rect, final int fontSize, final String balance) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        
        if ("nativesdk".equals("nativesdk")) {
            paint.setColor(0xFFF7DA10);
        }
        else {
            paint.setColor(Color.WHITE);
        }
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.create("DroidSans-Bold", Typeface.BOLD));
        
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        
        int x, y;
        x = rect.left;
        // fm.top is negative, so subtracting it lowers the baseline until the tallest glyphs start
        // at the rect's top edge.
        y = rect.top - fm.top;
        
        canvas.drawText(balance, x, y, paint);
        
        return;
    }

    private void dFillRect(final Canvas canvas, final Rect rect, final int color) {
        // DEBUG
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAlpha(0x33);
        
        return;
    }

    /**
     * Paints a top-to-bottom gradient rounded rect with an outline over the bounds it is given.
     * The corner radius and stroke width arrive already scaled by drawImage.
     */
    private void drawBackground(final Canvas canvas, final Rect rect, 
            final float cornerRadius, final int outlineWidth)
    {
    	// transparent
    	canvas.drawARGB(0, 0, 0, 0);

        GradientDrawable d = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                "nativesdk".equals("nativesdk")
                ? new int[] {0xFF2359AF, 0xFF1D3760}
                : new int[] {0x99000000, 0x66000000});
        d.setCornerRadius(cornerRadius);
        d.setStroke(outlineWidth, 0xFF000A15);
        d.setBounds(rect);
        d.setAlpha(0xE5);
        d.draw(canvas);
    	
    	return;
    }
    
    /**
     * Looks the label up through Text.getText once and keeps it in mCurrencyName for later draws.
     */
    private String getCurrencyName() {
        if (mCurrencyName != null) {
            return mCurrencyName;
        }
        
        mCurrencyName = Text.getText("\u30e2\u30d0\u30b3\u30a4\u30f3");
        
        return mCurrencyName;
    }
    
}
