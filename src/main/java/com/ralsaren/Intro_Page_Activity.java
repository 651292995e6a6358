/*
 * Plays a sliding-tile number game on a 4x4 board of ints. Each swipe compresses the four lines
 * toward one edge and merges equal neighbours. When anything moved, it adds a random tile, saves a
 * new best score through SPData, redraws the TextView grid and checks for game over. The board is
 * the only game state: the tiles only mirror it in show(), and a separate button opens BuynowForm.
 */
package com.ralsaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsaren.Chat_App_Files.BuynowForm;
import com.ralsaren.utils.SPData;

import java.util.Random;

public class Intro_Page_Activity extends Activity {
    // Tile colours by log2 of the value: light tiles with dark numbers, then dark ones with white.
    static final int[] TILE_COLORS = {0xffcdc1b4, 0xffeee4da, 0xffede0c8, 0xfff2b179, 0xfff59563, 0xfff67c5f,
            0xfff65e3b, 0xffedcf72, 0xffedcc61, 0xffedc850, 0xffedc53f, 0xffedc22e, 0xff3c3a32};
    /**
     * 0 marks an empty cell. Other cells hold powers of two starting at 2, and tiles[r][c] shows
     * board[r][c].
     */
    int[][] board = new int[4][4];
    TextView[][] tiles = new TextView[4][4];
    int score, bestScore;
    TextView tvScore, tvBestScore;
    GridLayout glBoard;
    Button btnNewGame, btnBuyNow;
    /**
     * The touch-down position, kept until the finger lifts.
     */
    float downX, downY;
    Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        tvScore = findViewById(R.id.tvScore);
        tvBestScore = findViewById(R.id.tvBestScore);
        glBoard = findViewById(R.id.glBoard);
        btnNewGame = findViewById(R.id.btnNewGame);
        btnBuyNow = findViewById(R.id.btnBuyNow);
        // A 64 dp tile size converted to pixels for this screen's density. The margins of 4 are
        // raw pixels.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                TextView tile = new TextView(this);
                tile.setGravity(Gravity.CENTER);
                tile.setTextSize(22);
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.width = size;
                lp.height = size;
                lp.setMargins(4, 4, 4, 4);
                glBoard.addView(tile, lp);
                tiles[r][c] = tile;
            }
        }
        // The best score is loaded before newGame, which resets only the current score.
        bestScore = SPData.getBestScore();
        newGame();

        glBoard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The larger axis picks the direction: dx=-120 and dy=30 swipe left (0). A tie
                    // with non-zero movement swipes vertically, and a tap with no movement does
                    // nothing.
                    float dx = event.getX() - downX, dy = event.getY() - downY;
                    if (Math.abs(dx) > Math.abs(dy))
                        swipe(dx < 0 ? 0 : 1);
                    else if (dy != 0)
                        swipe(dy < 0 ? 2 : 3);
                }
                // Returning true consumes ACTION_DOWN, which is needed for the matching ACTION_UP
                // to arrive.
                return true;
            }
        });
        btnNewGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newGame();
            }
        });
        btnBuyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), BuynowForm.class));
            }
        });
    }

    void newGame() {
        // A new array clears every cell, then two random tiles are placed.
        board = new int[4][4];
        score = 0;
        addTile();
        addTile();
        show();
    }

    // The cell that is j-th from the leading edge of line i, for a swipe left, right, up or down.
    int[] cell(int dir, int i, int j) {
        switch (dir) {
            case 0: return new int[]{i, j};
            case 1: return new int[]{i, 3 - j};
            case 2: return new int[]{j, i};
            default: return new int[]{3 - j, i};
        }
    }

    /**
     * Swipes toward one edge: 0 left, 1 right, 2 up, 3 down, as mapped by cell.
     */
    void swipe(int dir) {
        boolean moved = false;
        for (int i = 0; i < 4; i++) {
            int[] line = new int[4];
            // n counts the filled slots of the new line. last is the value still open to a merge,
            // and it is reset to 0 after a merge so a merged tile cannot merge again in the same
            // swipe. For example 2,2,2,2 becomes 4,4,0,0 and adds 8 to the score, and 2,2,4
            // becomes 4,4.
            int n = 0, last = 0;
            for (int j = 0; j < 4; j++) {
                int[] rc = cell(dir, i, j);
                int value = board[rc[0]][rc[1]];
                if (value == 0)
                    continue;
                if (value == last) {
                    line[n - 1] = value * 2;
                    score += value * 2;
                    last = 0;
                } else {
                    line[n++] = value;
                    last = value;
                }
            }
            for (int j = 0; j < 4; j++) {
                int[] rc = cell(dir, i, j);
                // moved becomes true when any cell changes. A swipe that changes nothing adds no
                // tile.
                moved |= board[rc[0]][rc[1]] != line[j];
                board[rc[0]][rc[1]] = line[j];
            }
        }
        if (!moved)
            return;
        // A real move either freed a cell by merging or slid into an empty one, so addTile always
        // finds a free cell here.
        addTile();
        if (score > bestScore) {
            bestScore = score;
            SPData.saveBestScore(bestScore);
        }
        show();
        // The check runs after the new tile is placed. Game over only shows a toast, and later
        // swipes that change nothing are ignored.
        if (!canMove())
            Toast.makeText(this, "Game Over", Toast.LENGTH_LONG).show();
    }

    void addTile() {
        int empty = 0;
        for (int[] row : board)
            for (int value : row)
                if (value == 0)
                    empty++;
        // nextInt needs a positive bound, so callers must leave at least one empty cell. Both
        // newGame and swipe do.
        int pick = random.nextInt(empty);
        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 4; c++)
                if (board[r][c] == 0 && pick-- == 0)
                    board[r][c] = random.nextInt(10) == 0 ? 4 : 2;
    }

    /**
     * True while some cell is empty or equals its right or lower neighbour. Those two checks cover
     * every adjacent pair on the board.
     */
    boolean canMove() {
        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 4; c++)
                if (board[r][c] == 0 || (c < 3 && board[r][c] == board[r][c + 1])
                        || (r < 3 && board[r][c] == board[r + 1][c]))
                    return true;
        return false;
    }

    void show() {
        tvScore.setText("Score: " + score);
        tvBestScore.setText("Best: " + bestScore);
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                int value = board[r][c];
                // For a power of two, numberOfTrailingZeros is its base-2 log, so 8 gives 3.
                // OR-ing 4096 caps the result at 12, the last colour index, for larger values:
                // 2048 gives 11, and 8192 gives 12. Empty cells use index 0 separately.
                int level = Math.min(Integer.numberOfTrailingZeros(value | 4096), TILE_COLORS.length - 1);
                tiles[r][c].setText(value == 0 ? "" : String.valueOf(value));
                tiles[r][c].setBackgroundColor(TILE_COLORS[value == 0 ? 0 : level]);
                // 2 and 4 get dark text, and 8 and above get white.
                tiles[r][c].setTextColor(value < 8 ? 0xff776e65 : Color.WHITE);
            }
        }
    }
}
