/*
 * Has no state; copy() just returns a new, empty instance.
 */
package cn.valririo.www.vo;

public class SdkProductPackageOption {

    public SdkProductPackageOption copy() {
        return new SdkProductPackageOption();
    }
}
