/*
 * Moves, scales and rotates the image through one Matrix driven by the view's own touch listener.
 * One finger drags the image; two fingers drag it by their midpoint, pinch-scale it within a
 * cumulative factor of 0.1 to 20 and, when rotation is on, turn it by the change in angle of the
 * line between them. When inertia is on, a Handler loop keeps applying the last move's
 * displacement and rotation after the fingers lift, shrinking them each tick. Touch handling, that
 * loop, reset and the quarter turns all change the same matrix, and each change shows only through
 * setImageMatrix.
 */
package com.ObleVel.biyontterpro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 画像を追加するとその画像にMatrixを適用できるImageViewです。<br>
 * タッチに応じて自動的に拡大・縮小・平行移動・回転が適用されます。
 *
 */
public class MatrixImageView extends ImageView implements View.OnTouchListener {
  /** 画面の更新について指定した場合に呼び出されるコールバックを取得するためのインターフェイス */
  public interface IsThListener {
    
    /**
     * 画面更新の終了を通知します。
     * @param ratio 最終的に拡大・縮小が適用された倍率
     */
    public void isStoped(float ratio);
    
  }

  /**
   * インスタンスの状態
   */
  enum Mode {
    /**
     * No finger tracked: MOVE events are refused and each inertia tick applies the stored speed.
     */
    NONE, 
    /**
     * One finger: MOVE drags the image by that finger's displacement.
     */
    ONE_POINT, 
    /**
     * Two fingers more than 10 px apart: MOVE drags by their midpoint, scales by the change in
     * their spacing and measures their turn.
     */
    TWO_POINT
  };
  /** 慣性処理の再描画間隔 */
  private int interval = 20;
  /** handler インスタンス */
  private Handler handler = new Handler();
  /** 画面更新のコールバック実体 */
  private Runnable runnable;
  /** 画面更新の終了を通知するためのコールバック実体 */
  private IsThListener listener = null;
  private boolean isDown = true;
  /** Matrixインスタンス */
  private Matrix matrix = new Matrix();
  /**  2点間の距離を格納する変数*/
  private float oldDist = 0;
  /**  2点の中点*/
  private PointF mid = new PointF();
  /**  現在表示されている画像のscale値 */
  private float curRatio = 1f;
  /** 慣性区間有効 */
  private boolean inertial = true;
  /** 慣性時の移動量の減衰比 */
  private float speedDecRatio = 0.8f;
  /** 慣性時の角度変化量の減衰比 */
  private float angleSpeedDecRatio = 0.5f;
  /** 直近のユーザーによるタッチ位置 */
  private PointF previous = new PointF();
  /** 現在の画像の移動速度 */
  private PointF speed = new PointF();
  /** 現在の画像の回転速度 */
  private float angleSpeed = 0f;
  
  /** 直近のユーザーによるタッチ処理の状態 */
  private Mode mode = Mode.NONE;
  /** 角度が変化したことによる回転の有効 */
  private boolean isAngleRotate;

  /**  角度の差分を格納する変数*/
  private Line previousLine;
  /** 2点のタッチを一時的な中止と扱う距離(px)の閾値 */
  private static final int MINTH = 10;

  /**
   * コンストラクタ
   * @param context コンテキスト
   * @param attrs 属性セット
   * @param defStyle デフォルトスタイル指定
   */
  public MatrixImageView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    // Both other constructors chain here, so every instance gets the MATRIX scale type, the
    // self-installed touch listener and, if enabled, the inertia loop.
    initView(context, attrs, defStyle);
  }

  /**
   * コンストラクタ
   * @param context コンテキスト
   */
  public MatrixImageView(final Context context) {
    this(context, (AttributeSet) null);
  }

  /**
   * コンストラクタ
   * @param context コンテキスト
   * @param attrs 属性セット
   */
  public MatrixImageView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  /**
   * 画面更新の終了したことを通知するリスナーを登録します。
   * @param listener {@code IsThListener#isStoped(float)}の実行先を表すインスタンス
   */
  public void setThListener(final IsThListener listener) {
    this.listener = listener;
  }

  /**
   * 角度変化の有効/無効を設定します。<br>
   * この設定を無効にした場合、角度の変化は画像に影響しません。
   * @param x 角度変化を有効にするか値のフラグ
   */
  public void setAngreRotate(final boolean x) {
    this.isAngleRotate = x;
  }

  /**
   * 画像の回転が有効かを返します。
   * @return 画像の回転を同時に行う場合は{@code true}、そうでない場合は{@code false}
   */
  public boolean isAngleRotate() {
    return this.isAngleRotate;
  }

  @Override
  public void setImageBitmap(final Bitmap bm) {
    // reset runs after the new bitmap is installed, so the fit is computed from the new drawable;
    // with no drawable the matrix is left as it is.
    super.setImageBitmap(bm);
    // Passing the current size as both new and old size reuses onSizeChanged's reset path without
    // an actual resize.
    onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // reset refits the drawn image to the view, so any pinch zoom is replaced by the fit on each
    // size change.
    reset(w, h);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (runnable != null) {
      handler.removeCallbacks(runnable);
      // Removing first keeps a single self-reposting chain; the constructor already posted one,
      // and posting again without removal would run two chains.
      handler.postDelayed(runnable, interval);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    if (runnable != null) {
      // Stops the chain while the view is off screen; onAttachedToWindow posts it again.
      handler.removeCallbacks(runnable);
    }
    super.onDetachedFromWindow();
  }

  /**
   * 画像の拡大/縮小比/表示位置を元の状態へ戻します。
   * @param dispWidth 表示幅
   * @param dispHeight 表示高さ
   */
  protected void reset(final int dispWidth, final int dispHeight) {
    float[] values = new float[9];
    matrix.getValues(values);

    Drawable d = getDrawable();
    if (d != null) {
      if (values != null) {
        // The drawable bounds mapped through the matrix give the image size as currently drawn,
        // rotation included.
        RectF bounds = mappedBounds(d);
        float imgWidth = bounds.width();
        float imgHeight = bounds.height();

        // Example: a view 1080 wide with an image drawn 2120 wide gives 1060 / 2120 = 0.5, leaving
        // 10 px on each side.
        float scale = (dispWidth - 20) / imgWidth;
        
        // preScale applies the factor in image space ahead of the existing transform, so rotation
        // is kept and the drawn bounding box grows or shrinks by exactly this factor; the bounds
        // are then measured again.
        matrix.preScale(scale, scale);
        matrix.getValues(values);
        bounds = mappedBounds(d);
        imgWidth = bounds.width();
        imgHeight = bounds.height();

        //画像の高さが画面サイズを超えている場合は、画像の高さに合わせて縮小する
        if (imgHeight >= dispHeight - 20) {
          // Example: after the width fit the image is 1060 x 2000 in a view 1920 high, so 1900 /
          // 2000 = 0.95 brings it to 1007 x 1900.
          scale = (dispHeight - 20) / imgHeight;
          matrix.preScale(scale, scale);
          matrix.getValues(values);
          bounds = mappedBounds(d);
          imgWidth = bounds.width();
          imgHeight = bounds.height();
        }
        
        // Centres the image, e.g. (1080 - 1060) / 2 = 10. postTranslate adds to the current
        // translation, so the current left and top edges are subtracted.
        float x = (dispWidth - imgWidth) / 2 - bounds.left;
        float y = (dispHeight - imgHeight) / 2 - bounds.top;
        
        matrix.postTranslate(x, y);
        setImageMatrix(matrix);
      }
    }
  }

  /**
   * 現在のMatrixを適用した画像の範囲を返します。
   * @param d 対象の画像
   * @return 表示上の画像の範囲
   */
  private RectF mappedBounds(final Drawable d) {
    RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    // mapRect yields the axis-aligned box of the transformed rectangle, so with rotation the box
    // is larger than the image itself.
    matrix.mapRect(r);
    return r;
  }
  
  /**
   * 画像の表示位置を元の状態へ戻します。
   */
  public void resetViewPos() {
    // Resets the zoom as well as the position, because reset refits the image to the view size.
    reset(getWidth(), getHeight());
  }

  /**
   * ビューを初期化します。
   * @param context コンテキスト
   * @param attrs 属性セット(interval, speedDecRatio, angleSpeedDecRatio, inertialを参照)
   * @param defStyle デフォルトスタイル指定
   */
  private void initView(final Context context, final AttributeSet attrs, final int defStyle) {
    this.setScaleType(ScaleType.MATRIX);
    if (attrs != null) {
      // Each lookup passes a null namespace; an attribute not found keeps the default given here,
      // which matches the field initialiser.
      interval = attrs.getAttributeIntValue(null, "interval", 20);
      speedDecRatio = attrs.getAttributeFloatValue(null, "speedDecRatio", 0.8f);
      angleSpeedDecRatio = attrs.getAttributeFloatValue(null, "angleSpeedDecRatio", 0.5f);
      // Must be read before the check below, which decides once, at construction, whether the
      // inertia loop exists.
      inertial = attrs.getAttributeBooleanValue(null, "inertial", true);
    }
    // The view is its own touch listener, so a listener set later through setOnTouchListener
    // replaces the gesture handling.
    this.setOnTouchListener(this);
    //慣性が有効な場合、タッチパネルから離したときに慣性処理が行われる
    if (inertial) {
      runnable = new Runnable() {
        public void run() {
          redraw();
          // Reposts itself after each redraw, so redraw runs every interval milliseconds whether
          // or not a finger is down.
          handler.postDelayed(this, interval);
        }
      };
      handler.postDelayed(runnable, interval);
    }
  }

  /**
   * 慣性発生時に画像を描画します。
   */
  private void redraw() {
    // Steps only while no finger is down, so a drag is never fought by leftover momentum.
    if (mode == Mode.NONE) {
      // previous follows the moving point so the inertial rotation pivots about where the fling is
      // carrying the image.
      previous.set(previous.x + speed.x, previous.y + speed.y);
      matrix.postTranslate(speed.x, speed.y);
      if (isAngleRotate) {
        matrix.postRotate(angleSpeed, previous.x, previous.y);
      }
      // Example with ratio 0.8 and a last move of 30 px: steps of 30, 24, 19.2, 15.36 and 12.288
      // px follow, then 9.83 falls under MINTH and is zeroed, about 101 px in all.
      speed.set(speed.x * speedDecRatio, speed.y * speedDecRatio);
      if (-MINTH < speed.x && speed.x < MINTH) {
        speed.x = 0;
      }
      if (-MINTH < speed.y && speed.y < MINTH) {
        speed.y = 0;
      }
      // angleSpeed is in degrees, so a leftover turn under 10 degrees per tick is dropped; with
      // ratio 0.5 a 30 degree turn continues as 30 then 15 and stops, and is applied only when
      // rotation is on.
      angleSpeed *= angleSpeedDecRatio;
      if (-MINTH < angleSpeed && angleSpeed < MINTH) {
        angleSpeed = 0;
      }
      setImageMatrix(matrix);
    }

  }

  /**
   * Returns true to keep receiving the gesture, except for MOVE with no finger tracked and a
   * caught NullPointerException, which return false.
   */
  public boolean onTouch(final View v, final MotionEvent event) {
    ImageView mImage = (ImageView) v;
    try {
      // handle touch events here
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
          // A new touch cancels any running inertia, so a tap stops a flung image.
          speed.set(0, 0);
          angleSpeed = 0;
          previous.set(event.getX(), event.getY());
          mode = Mode.ONE_POINT;
          break;
        case MotionEvent.ACTION_POINTER_DOWN:
          // 2点目のタッチ開始
          previous.set(event.getX(), event.getY());
          oldDist = spacing(event);
          // Fingers within MINTH px leave the mode as ONE_POINT; the spacing becomes the divisor
          // of the next scale ratio.
          if (oldDist > MINTH) {
            midPoint(previous, event);
            mode = Mode.TWO_POINT;
            previousLine = new Line(new PointF(event.getX(0), event.getY(0)), new PointF(event
                .getX(1), event.getY(1)));
          }
          break;
        case MotionEvent.ACTION_MOVE:
          PointF curr;
          if (mode == Mode.ONE_POINT) {
            curr = new PointF(event.getX(), event.getY());
          } else if (mode == Mode.TWO_POINT) {
            curr = new PointF();
            midPoint(curr, event);
          } else {
            // Reached after a lift, so the event is refused and the matrix not pushed.
            return false;
          }
          if (curr == null || previous == null) {
            return true;
          }
          float deltaX = curr.x - previous.x;
          float deltaY = curr.y - previous.y;
          // Example: previous (100,100) and current (112,95) move the image 12 px right and 5 px
          // up.
          matrix.postTranslate(deltaX, deltaY);
          if (mode == Mode.TWO_POINT) {
            float newDist = spacing(event);
            midPoint(mid, event);
            // Relative to the previous MOVE, not the gesture start: spacing 200 then 220 gives
            // 1.1, applied about the current midpoint.
            float ratio = newDist / oldDist;
            float tmpRatio = curRatio * ratio;
            oldDist = newDist;
            curRatio = Math.min(Math.max(0.1f, curRatio), 20f);
            // A step that would take the product of accepted ratios out of (0.1, 20) is skipped
            // whole: at 19.5 a 1.1 step would give 21.45, so nothing scales, though oldDist has
            // already moved on.
            if (0.1f < tmpRatio && tmpRatio < 20f) {
              curRatio = tmpRatio;
              matrix.postScale(ratio, ratio, mid.x, mid.y);
            }

            //2点を結ぶ線の角度変化から回転量を求める
            Line curLine =
              new Line(new PointF(event.getX(0), event.getY(0)), new PointF(event.getX(1),
                  event.getY(1)));

            // Signed radians from the previous finger line to the current one, in degrees for
            // postRotate; a line turning from pointing right to pointing down gives +90, which
            // postRotate also turns clockwise on screen.
            float angle = (float) (previousLine.getAngle(curLine) * 180 / Math.PI);
            if (isAngleRotate) {
              matrix.postRotate(angle, curr.x, curr.y);
            }
            // Stored even with rotation off, but redraw applies it only when rotation is on.
            angleSpeed = angle;
            previousLine = curLine;
          }
          if (Math.abs(speed.x) > 50 && listener != null) {
          }
          // The last MOVE's displacement becomes the inertia speed in px per tick once the fingers
          // lift.
          speed = new PointF(curr.x - previous.x, curr.y - previous.y);
          previous.set(curr.x, curr.y);
          break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
        // Lifting either of two fingers ends tracking, and inertia takes over; the remaining
        // finger moves nothing until the next first touch.
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
          mode = Mode.NONE;
          break;
        default:
      }
      mImage.setImageMatrix(matrix);
      return true;
    } catch (NullPointerException e) {
      try {
        throw e;
      } catch (NullPointerException f) {
        f.printStackTrace();
      }
    }
    return false;
  }

  /**
   * 2点間の座標距離を算出します。
   * @param event 処理中の事象
   * @return 2点間の座標距離
   */
  private float spacing(final MotionEvent event) {
    try {
      float x = event.getX(0) - event.getX(1);
      float y = event.getY(0) - event.getY(1);
      // Example: (0,0) and (30,40) give 50; a failure reading the pointers yields 0, which stays
      // under MINTH.
      return (float) Math.sqrt(x * x + y * y);
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  /**
   * 2点の中間座標を算出します。
   * @param point 算出した座標位置
   * @param event 処理中の事象
   */
  private void midPoint(final PointF point, final MotionEvent event) {
    try {
      float x = (event.getX(0) + event.getX(1));
      float y = (event.getY(0) + event.getY(1));
      // On failure point keeps its previous value.
      point.set(x / 2, y / 2);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 画像を時計回りに回転させます。
   */
  public void turnRight() {
    // Pivots on the view centre, not the image, so an off-centre image also swings around; redraw
    // pushes the matrix only when no finger is down.
    matrix.postRotate(90, this.getWidth() / 2f, this.getHeight() / 2f);
    redraw();
    invalidate();
  }

  /**
   * 画像を反時計回りに回転させます。
   */
  public void turnLeft() {
    matrix.postRotate(-90, this.getWidth() / 2f, this.getHeight() / 2f);
    redraw();
    invalidate();
  }

  /**
   * 2点の座標情報を保持するクラスです。
   *
   */
  static class Line {
    
    /** 線の種別 */
    enum LineType {
      /**
       * Unbounded both ways: any intersection parameter is accepted.
       */
      STRAIGHT, 
      /**
       * Ray from p1 through p2: the parameter must be 0 or more.
       */
      HALF, 
      /**
       * Segment from p1 to p2: the parameter must lie from 0 to 1.
       */
      SEGMENT
    }

    public PointF p1, p2;
    public LineType type;

    /**
     * コンストラクタ
     * @param p1 始端位置
     * @param p2 終端位置
     */
    public Line(final PointF p1, final PointF p2) {
      this(p1, p2, null);
    }

    /**
     *  コンストラクタ
     * @param p1 始端位置
     * @param p2 終端位置
     * @param type 線種別
     */
    public Line(final PointF p1, final PointF p2, final LineType type) {
      this.p1 = p1;
      this.p2 = p2;
      // A null type falls back to STRAIGHT, so type is never null afterwards.
      this.type = (type == null) ? LineType.STRAIGHT : type;
    }

    /**
     * 交点を返します。交点がない場合はnullを返します.
     * @param line 交点を求める対象
     * @return 交点あるいは交点が存在しない場合はnull
     */
    public PointF getIntersectionPoint(final Line line) {
      PointF vect1 = getVector();
      PointF vect2 = line.getVector();
      // A zero cross product means parallel or zero-length directions, and null is returned.
      if (cross(vect1, vect2) != 0) {
        // Solves p1 + t1*v1 = line.p1 + t2*v2; example: (0,0)-(2,0) against (1,-1)-(1,1) gives t1
        // = -2 / -4 = 0.5 and t2 = 0.5, so the point is (1,0).
        float t1 = cross(vect2, subtract(line.p1, p1)) / cross(vect2, vect1);
        float t2 = cross(vect1, subtract(p1, line.p1)) / cross(vect1, vect2);
        // Each parameter is checked against its own line's type, so a segment can be tested
        // against an unbounded line.
        if (validateIntersect(t1) && line.validateIntersect(t2)) {
          vect1.x *= t1;
          vect1.y *= t1;
          // The result is written into this line's own p1 and returned, so the line now starts at
          // the intersection and the PointF given as p1 changes too.
          p1.set(p1.x + vect1.x, p1.y + vect1.y);
          return p1;
        }
      }
      return null;
    }

    /**
     * 2線間の角度を取得します。
     * @param line 角度を求める対象
     * @return 角度(-PI〜PI, radian)
     */
    public float getAngle(final Line line) {
      PointF vect1 = getVector();
      PointF vect2 = line.getVector();
      // atan2 of the cross and dot products gives the signed turn from this direction to the
      // other, independent of length; (1,0) to (0,1) gives PI/2.
      float angle =
        (float) Math.atan2(vect1.x * vect2.y - vect1.y * vect2.x, vect1.x * vect2.x + vect1.y
            * vect2.y);
      return angle;
    }

    /**
     * ベクトルを取得します。
     * @return ベクトルの座標値
     */
    public PointF getVector() {
      return new PointF(p2.x - p1.x, p2.y - p1.y);
    }

    /**
     * 2点の差分ベクトルを求めます。
     * @param p1 比較対象の座標1
     * @param p2 比較対象の座標2
     * @return p1からp2を引いた座標
     */
    public PointF subtract(final PointF p1, final PointF p2) {
      return new PointF(p1.x - p2.x, p1.y - p2.y);
    }

    /**
     * 交点の媒介変数が線種別の範囲内にあるかを判定します。
     * @param t 交点の媒介変数
     * @return 範囲内であればtrue、そうでない場合はfalse
     */
    private boolean validateIntersect(final float t) {
      if (LineType.HALF.equals(type))
        return (0 <= t);
      else if (LineType.SEGMENT.equals(type))
        return (0 <= t && t <= 1);
      else
        return true;
    }

    /**
     * 2座標間の外積を求めます。
     * @param v1 外積の対象座標1
     * @param v2 外積の対象座標2
     * @return 二点間の外積
     */
    private float cross(final PointF v1, final PointF v2) {
      // Positive when v2 lies clockwise of v1 in y-down screen coordinates.
      return v1.x * v2.y - v1.y * v2.x;
    }

    @Override
    public String toString() {
      String buf = "";
      if (LineType.STRAIGHT.equals(type))
        buf += "---> ";
      buf += "(" + p1.x + ", " + p1.y + ") ---> (" + p2.x + ", " + p2.y + ")";
      // STRAIGHT gets arrows at both ends, HALF only after p2 and SEGMENT none, e.g. "---> (0.0,
      // 0.0) ---> (2.0, 0.0) --->".
      if (LineType.STRAIGHT.equals(type) || LineType.HALF.equals(type))
        buf += " --->";
      return buf;
    }
  }

}
