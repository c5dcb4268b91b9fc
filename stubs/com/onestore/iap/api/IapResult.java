// Stand-in for the ONE store in-app purchase library (a billing service, not rebuilt here):
// the results that a flow ends with.
package com.onestore.iap.api;

public enum IapResult {
    RESULT_USER_CANCELED("결제가 취소되었습니다."),
    RESULT_ITEM_NOT_OWNED("구매하지 않은 상품입니다."),
    RESULT_NEED_LOGIN("원스토어 로그인이 필요합니다.");

    private final String description;

    IapResult(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
