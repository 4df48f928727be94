/*
 * Places the article collection fragment in the delete-mode screen and forwards the delete-mode
 * hooks to it. Entering the mode turns selection on, the delete button tells the fragment to
 * delete, and cancel turns selection off.
 */
package activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.calvera.wb2014.R;

import fragment.ArticleCollect;

public class ArticleCollectActivity extends ActivityDelable {
    /**
     * Set in onCreate, either to a new fragment or to the one found by tag; the first two hooks
     * skip their work while it is null.
     */
    ArticleCollect f;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and f is looked up by tag.
        if (savedInstanceState == null) {
            f = (ArticleCollect) Fragment.instantiate(this, ArticleCollect.class.getName(),
                    new Bundle());
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.container, f, ArticleCollect.TAG);
            ft.commit();
        } else {
            f = (ArticleCollect) getFragmentManager().findFragmentByTag(ArticleCollect.TAG);
        }

        setTitle(R.string.article_collect);
    }

    @Override
    public void onDelItemClick() {
        if (f != null) {
            f.setSelectedMode(true);
        }
    }

    @Override
    public void onDelBtnClick() {
        if (f != null) {
            f.delete();
        }
    }

    @Override
    public void onCancelBtnClick() {
        // Looks the fragment up by tag again instead of using f, and does nothing when none is
        // attached.
        ArticleCollect f = (ArticleCollect) getFragmentManager()
                .findFragmentByTag(ArticleCollect.TAG);
        if (f != null) {
            f.setSelectedMode(false);
        }
    }
}
