// Stand-in for the QQ open SDK's result listener (com.tencent.tauth), which no registry serves.
// Only the members the SDK calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
