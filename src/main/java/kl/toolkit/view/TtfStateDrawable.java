/*
 * Builds a state list from a TtfDrawable template: each addState adds a copy recoloured for its
 * state set, and build adds the template itself under state set {0} after them. StateListDrawable
 * checks entries in the order they were added.
 */
package kl.toolkit.view;

import android.graphics.drawable.StateListDrawable;

public class TtfStateDrawable extends StateListDrawable{

    TtfDrawable mTtfDrawable;

    private TtfStateDrawable(TtfDrawable ttfDrawable) {
        mTtfDrawable=ttfDrawable;
    }

    public TtfStateDrawable(){

    }

    public static class Builder{
        TtfDrawable mTtfDrawable;
        TtfStateDrawable mTtfStateDrawable;
        public Builder(TtfDrawable ttfDrawable){
            mTtfDrawable=ttfDrawable;

            mTtfStateDrawable=new TtfStateDrawable(mTtfDrawable);
        }

        public Builder addState(int[] state,int color){
            mTtfStateDrawable.addState(state,new TtfDrawable(mTtfDrawable,color));
            return this;
        }
        public Builder addState(int state,int color){
            return addState(new int[]{state},color);
        }
        public TtfStateDrawable build(){
            // Each call adds another template entry and returns the same instance.
            mTtfStateDrawable.addState(new int[]{0},mTtfDrawable);
            return mTtfStateDrawable;
        }
    }
}
