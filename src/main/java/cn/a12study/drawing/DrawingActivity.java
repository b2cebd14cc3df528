/*
 * Lets a finger write on a full-screen white board and returns a JPEG of it. onCreate stacks the
 * BoardView above a done button. BoardView grows the current stroke in a Path while the finger
 * moves and draws it into its own bitmap when the finger lifts. save compresses that bitmap to a
 * file and finishes the activity. onSizeChanged creates the bitmap and its canvas, so touches and
 * saving rely on the view having been laid out first.
 */
package cn.a12study.drawing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.teltevex.abi.R;
import cn.teltevex.aflibraries.utils.file.FileUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写板：手指在白色画板上书写，点“完成”保存为图片，以RESULT_OK返回，extra "result"为图片路径
 */
public class DrawingActivity extends Activity {

    private BoardView boardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boardView = new BoardView(this);
        Button done = new Button(this);
        done.setText(R.string.drawing_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 gives the board all the vertical space the button leaves.
        root.addView(boardView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done);
        setContentView(root);
    }

    private void save() {
        String path = FileUtil.createMediaFilePath(FileUtil.getPackageDCIMPath(this), "picture");
        // Try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Only lifted strokes are in the bitmap; a stroke still in progress lives only in the
            // Path drawn by onDraw, so it is not saved.
            boardView.board.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure no result is set and the screen stays open.
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("result", path));
        finish();
    }

    /** 画板：抬起手指时把笔画画到图片上 */
    private static class BoardView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private Bitmap board;
        private Canvas canvas;

        BoardView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(8);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Every size change makes a fresh bitmap, so strokes drawn before it are dropped.
            // ARGB_8888 takes 4 bytes a pixel, so 1080 x 1700 is 7,344,000 bytes.
            board = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(board);
            // Without this fill the unpainted pixels stay transparent instead of white.
            canvas.drawColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas c) {
            // The committed bitmap goes down first, then the live stroke on top, so a stroke shows
            // before the finger lifts.
            c.drawBitmap(board, 0, 0, null);
            c.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    // The stroke is committed and then cleared, so onDraw does not paint it twice
                    // and the next ACTION_DOWN starts an empty path.
                    canvas.drawPath(path, paint);
                    path.reset();
                    break;
            }
            invalidate();
            // Returning true claims the gesture; without it the MOVE and UP events would not reach
            // this view.
            return true;
        }
    }
}
