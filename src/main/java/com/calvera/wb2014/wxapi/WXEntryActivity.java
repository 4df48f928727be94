/*
 * Receives WeChat SDK callbacks and handles successful login authorizations itself by passing
 * their code to the login flow. Every other request and response goes to the inherited callback
 * handling.
 */
package com.calvera.wb2014.wxapi;

import bll.UserBll;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import kl.toolkit.util.Tiffany;

public class WXEntryActivity extends WXCallbackActivity {
    @Override
    public void onReq(BaseReq req) {
        super.onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        // This method consumes only a successful SendAuth response whose code is non-empty, and
        // then closes the screen. Failed responses and other successful response types fall
        // through to super.onResp.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (resp instanceof SendAuth.Resp){
                    String code=((SendAuth.Resp)resp)
                            .code;
                    if(!Tiffany.isStringEmpty(code)) {
                        UserBll.LoginHandler.notifyAuth(code);
                        this.finish();
                        return;
                    }
                }
                break;
        }
        super.onResp(resp);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
