/*
 * Base for screens with a delete mode. The del menu item (or showBar) enters the mode: it hides
 * the item, shows a bottom bar with delete and cancel buttons, saves the current title and shows a
 * fixed delete title, then calls onDelItemClick. The delete button, the cancel button and Back
 * each leave the mode through recoveryBar before calling their own subclass hook. Subclasses
 * implement the three hooks and use setDeleteBtnClickable and setDelBtnNum to reflect their
 * current selection.
 */
package activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.calvera.wb2014.R;

/**
 * 可以删除的activity
 */
public abstract class ActivityDelable extends ActivityBase2014 {
    /**
     * Typed as View but cast to Button in setDelBtnNum, so the btn_del view in the layout must be
     * a Button.
     */
    View btn_delete;
    View bottom_bar;
    /**
     * The del menu item, assigned in onCreateOptionsMenu; delete mode hides it and recoveryBar
     * shows it again.
     */
    MenuItem item;

    /**
     * True while the delete bar is shown; onBackPressed and showBar branch on it.
     */
    private boolean isDelBarShow = false;
    /**
     * Title saved on entering delete mode and put back by recoveryBar.
     */
    private CharSequence oriTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delable);

        bottom_bar = findViewById(R.id.bottom_bar);
        btn_delete = findViewById(R.id.btn_del);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is closed before the hook runs, so the hook sees the screen already out
                // of delete mode.
                recoveryBar();
                onDelBtnClick();
            }
        });
        // The button starts disabled and dimmed until a subclass enables it for a non-empty
        // selection.
        setDeleteBtnClickable(false);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recoveryBar();
                onCancelBtnClick();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.del, menu);
        item = menu.findItem(R.id.action_del)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Same steps as showBar, but without its isDelBarShow check.
                        item.setVisible(false);
                        isDelBarShow = true;
                        onDelItemClick();
                        bottom_bar.setVisibility(View.VISIBLE);
                        oriTitle = getTitle();
                        setTitle("删除");
                        return false;
                    }
                });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 设置删除按钮可点击
     * @param flag
     */
    public void setDeleteBtnClickable(boolean flag) {
        btn_delete.setEnabled(flag);
        if (flag) {
            btn_delete.setAlpha(1f);
        } else {
            // The disabled state is shown at 30% opacity.
            btn_delete.setAlpha(0.3f);
        }
    }

    @Override
    public void onBackPressed() {
        // While in delete mode, Back acts like the cancel button instead of closing the screen.
        if (isDelBarShow) {
            recoveryBar();
            onCancelBtnClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Leaves delete mode: shows the menu item again, hides the bar, restores the saved title and
     * dims and disables the delete button.
     */
    void recoveryBar() {
        isDelBarShow = false;
        item.setVisible(true);
        bottom_bar.setVisibility(View.GONE);
        setTitle(oriTitle);
        setDeleteBtnClickable(false);
    }

    /**
     * 显示删除栏
     *
     * @return 如果显示成功，返回ture, 否则返回false.
     */
    public boolean showBar() {
        boolean b = false;
        // When the bar is already shown this does nothing and returns false, so onDelItemClick is
        // not run a second time.
        if (!isDelBarShow) {
            item.setVisible(false);
            isDelBarShow = true;
            onDelItemClick();
            bottom_bar.setVisibility(View.VISIBLE);
            oriTitle = getTitle();
            setTitle("删除");
            b = true;
        }

        return b;

    }

    /**
     * 设置删除按钮后面的数字
     * @param num 数字
     */
    public void setDelBtnNum(int num) {
        Button btnDel = (Button) btn_delete;
        // For example, 3 shows the del string followed by "(3)"; zero or a negative number shows
        // only the del string.
        if (num > 0) {
            btnDel.setText(getResources().getString(R.string.del) + "(" + num + ")");
        } else {
            btnDel.setText(R.string.del);
        }
    }

    /**
     * 点击删除菜单项执行动作
     */
    public abstract void onDelItemClick();

    /**
     * 点击删除按钮执行动作
     */
    public abstract void onDelBtnClick();

    /**
     * 点击取消按钮执行动作
     */
    public abstract void onCancelBtnClick();
}
