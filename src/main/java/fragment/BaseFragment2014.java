/*
 * Base fragment that adds a null-safe accessor casting the hosting activity's application to
 * Wb2014Application, plus a shared ALLARGS key.
 */
package fragment;

import component.Wb2014Application;

import kl.toolkit.fragment.BaseFragment;

public class BaseFragment2014 extends BaseFragment {

    public static final String ALLARGS = "ALLARGS";
    protected Wb2014Application getApplication(){
        if(getActivity() != null){
            return (Wb2014Application) getActivity().getApplication();
        }else{
            return null;
        }

    }
}
