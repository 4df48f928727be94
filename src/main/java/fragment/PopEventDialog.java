/*
 * Shows a title-less dialog whose body is an image loaded from the URL passed under ARG_BG_URL.
 * Tapping the image opens the event web view through TryOn and leaves the dialog open. Tapping
 * close dismisses it and reports RESULT_OK to the target fragment.
 */
package fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import bll.TryOn;

import com.calvera.wb2014.R;

import component.Wb2014Application;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.view.ImageViewLoader;

public class PopEventDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Argument key that onCreateView reads the background URL from, so the caller must store it
     * under this same key.
     */
    public static String ARG_BG_URL;
    String bgUrl;
    ImgCache.BitmapInMemoryCache cache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the content view is inflated and returned, because window features
        // cannot be requested after content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        cache = ((Wb2014Application)getActivity().getApplicationContext()).getImgCache();
        bgUrl = getArguments().getString(ARG_BG_URL);
        View view = inflater.inflate(R.layout.fragment_event_popup, null, false);
        ImageViewLoader ivl = (ImageViewLoader)view.findViewById(R.id.event_pop_bg);
        ivl.setSource(cache, new ImgCache.ImgKey(bgUrl, -1, -1));
        view.findViewById(R.id.event_close).setOnClickListener(this);
        // The image itself is clickable, so the whole dialog body acts as the link to the event.
        ivl.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.event_pop_bg:
                TryOn.toEventWebview(getActivity());
                break;
            case R.id.event_close:
                dismiss();
                // The caller must set a target fragment before showing the dialog, because the
                // result is delivered straight to it with TryOnShow's request code.
                getTargetFragment().onActivityResult(TryOnShow.POP_EVENT_REQUEST_CODE, Activity.RESULT_OK, null);
                break;
            default:
        }
    }
}
