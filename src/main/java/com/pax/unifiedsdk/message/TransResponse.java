/*
 * Serves as the shared base for transaction responses, such as those for sale and QR scanning. It
 * holds merchant, terminal, card, batch, reference, original-transaction and EMV data as plain
 * fields with getters and setters. Subclasses supply getType and checkArgs, and only classes in
 * this package can extend it because its constructor is package-private. fromBundle lets
 * BaseResponse read its keys first and then reads each field from a fixed key; toBundle writes the
 * same fields under the same keys after BaseResponse's, so a written-and-read response keeps its
 * values. toString lists every field declared here, including the card number and both signature
 * arrays.
 */
package com.pax.unifiedsdk.message;

import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

public abstract class TransResponse extends BaseResponse {

    /**
     * card type
     */
    public static final int NO_CARD = 0; //无卡
    public static final int MAG = 1; //磁条卡
    public static final int ICC = 2; //接触式IC卡 （芯片卡）
    public static final int PICC = 3; //非接触式卡（射频卡）

    /**
     * input type
     */
    public static final int MANUAL = 4; //手动输入卡号
    public static final int FALLBACK = 5; //降级刷卡
    public static final int QR = 6; //二维码

    /**
     * Card types (0 to 3) and input types (4 to 6) share one IntDef, so the single cardType field
     * holds either kind. With source retention the check exists only at compile time, and
     * fromBundle stores any int it reads.
     */
    @IntDef({NO_CARD, MAG, ICC, PICC, MANUAL, FALLBACK, QR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CardType {}

    private String merchantName;
    private String merchantId;
    private String terminalId;
    private String cardNo;
    /**
     * Starts at 0, NO_CARD, and keeps that value until setCardType or fromBundle replaces it.
     */
    private @CardType int cardType = 0;

    /**
     * The range allows up to six digits, but nothing checks it at run time, and the field stays 0
     * until it is set or read.
     */
    @IntRange(from = 1, to = 999999)
    private long voucherNo;

    /**
     * Has the same one-to-six-digit range as voucherNo, again only as a lint hint; setBatchNo
     * stores any long.
     */
    @IntRange(from = 1, to = 999999)
    private long batchNo;

    private String issuerName;
    private String acquirerName;
    private String refNo;
    private String transTime;
    /**
     * Unlike the long amounts in the request messages, the response amount is text and is passed
     * through without parsing or formatting.
     */
    private String amount;
    private String authCode;
    /**
     * Holds the cardholder signature bytes. Its accessors are named getCardholderSignature and
     * setCardholderSignature, and its bundle key is response_cardholder_signature.
     */
    private byte[] signatureJbig;
    /**
     * Stored as raw bytes like the signature itself, under its own key, and printed by toString in
     * Arrays.toString form.
     */
    private byte[] signaturePath;
    private String transactionNo;
    private String tradeNo;
    private String tradeType;
    private String issuerCode;
    private String acqCode;
    /**
     * The orig fields describe an earlier transaction and are kept as strings, including
     * origVoucherNo, even though voucherNo itself is a long.
     */
    private String origAuthNo;
    private String origVoucherNo;
    private String origRefNo;
    private String origTransTime;
    private String origTransactionNo;
    private String origTradeNo;
    /**
     * transactionType and oriTransactionType are free strings whose allowed values this class does
     * not restrict.
     */
    private String transactionType;
    private String oriTransactionType;
    /**
     * country and language are plain strings, read and written without any check of their format.
     */
    private String country;
    private String language;
    /**
     * tips is a string here, while the sale request carries its tip as a long.
     */
    private String tips;
    /**
     * EMV values are held as strings that this class neither parses nor checks.
     */
    private String tc; //EMV
    private String arqc; //EMV
    private String arpc; //EMV
    private String tvr; //EMV
    private String aid; //EMV
    private String emvAppLabel; //EMV
    private String emvAppName; // EMV
    private String tsi; //EMV
    private String atc; //EMV

    /**
     * Implemented by each concrete response; the sale and QR scan responses return true for every
     * field set.
     */
    protected abstract boolean checkArgs();

    /**
     * Returns a fixed number in each subclass: 2 in the sale response and 15 in the QR scan
     * response, the same values their Request classes return.
     */
    protected abstract int getType();

    public String getAcqCode() {
        return acqCode;
    }

    public String getAcquirerName() {
        return acquirerName;
    }

    public String getAid() {
        return aid;
    }

    public String getAmount() {
        return amount;
    }

    public String getArpc() {
        return arpc;
    }

    public String getArqc() {
        return arqc;
    }

    public String getAtc() {
        return atc;
    }

    public String getAuthCode() {
        return authCode;
    }

    public long getBatchNo() {
        return batchNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    /**
     * May return any int, including values outside the declared constants, because nothing checks
     * what fromBundle or a caller stored.
     */
    public @CardType int getCardType() {
        return cardType;
    }

    /**
     * Returns the stored array itself, not a copy, so changes to it alter this response's
     * signature.
     */
    public byte[] getCardholderSignature() {
        return signatureJbig;
    }

    public String getCountry() {
        return country;
    }

    public String getEmvAppLabel() {
        return emvAppLabel;
    }

    public String getEmvAppName() {
        return emvAppName;
    }

    public String getIssuerCode() {
        return issuerCode;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public String getLanguage() {
        return language;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getOriTransactionType() {
        return oriTransactionType;
    }

    public String getOrigAuthNo() {
        return origAuthNo;
    }

    public String getOrigRefNo() {
        return origRefNo;
    }

    public String getOrigTradeNo() {
        return origTradeNo;
    }

    public String getOrigTransTime() {
        return origTransTime;
    }

    public String getOrigTransactionNo() {
        return origTransactionNo;
    }

    public String getOrigVoucherNo() {
        return origVoucherNo;
    }

    public String getRefNo() {
        return refNo;
    }

    /**
     * Like getCardholderSignature, hands out the stored array itself.
     */
    public byte[] getSignaturePath() {
        return signaturePath;
    }

    public String getTc() {
        return tc;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getTips() {
        return tips;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getTradeType() {
        return tradeType;
    }

    public String getTransTime() {
        return transTime;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getTsi() {
        return tsi;
    }

    public String getTvr() {
        return tvr;
    }

    /**
     * Returns the long as stored; a response whose voucher number was never set or read yields 0.
     */
    public long getVoucherNo() {
        return voucherNo;
    }

    public void setAcqCode(String acqCode) {
        this.acqCode = acqCode;
    }

    public void setAcquirerName(String acquirerName) {
        this.acquirerName = acquirerName;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setArpc(String arpc) {
        this.arpc = arpc;
    }

    public void setArqc(String arqc) {
        this.arqc = arqc;
    }

    public void setAtc(String atc) {
        this.atc = atc;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Stores any long; the 1-to-999999 range declared on the field is not applied here.
     */
    public void setBatchNo(long batchNo) {
        this.batchNo = batchNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * The annotation only lets lint flag constants outside CardType; any int is stored.
     */
    public void setCardType(@CardType int cardType) {
        this.cardType = cardType;
    }

    /**
     * Keeps the caller's array reference, so later changes by the caller show up in this response.
     */
    public void setCardholderSignature(byte[] signatureJbig) {
        this.signatureJbig = signatureJbig;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmvAppLabel(String emvAppLabel) {
        this.emvAppLabel = emvAppLabel;
    }

    public void setEmvAppName(String emvAppName) {
        this.emvAppName = emvAppName;
    }

    public void setIssuerCode(String issuerCode) {
        this.issuerCode = issuerCode;
    }

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setOriTransactionType(String oriTransactionType) {
        this.oriTransactionType = oriTransactionType;
    }

    public void setOrigAuthNo(String origAuthNo) {
        this.origAuthNo = origAuthNo;
    }

    public void setOrigRefNo(String origRefNo) {
        this.origRefNo = origRefNo;
    }

    public void setOrigTradeNo(String origTradeNo) {
        this.origTradeNo = origTradeNo;
    }

    public void setOrigTransTime(String origTransTime) {
        this.origTransTime = origTransTime;
    }

    public void setOrigTransactionNo(String origTransactionNo) {
        this.origTransactionNo = origTransactionNo;
    }

    public void setOrigVoucherNo(String origVoucherNo) {
        this.origVoucherNo = origVoucherNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    /**
     * Stores the array reference as given, without copying.
     */
    public void setSignaturePath(byte[] signaturePath) {
        this.signaturePath = signaturePath;
    }

    public void setTc(String tc) {
        this.tc = tc;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setTsi(String tsi) {
        this.tsi = tsi;
    }

    public void setTvr(String tvr) {
        this.tvr = tvr;
    }

    /**
     * Like setBatchNo, stores the value with no range check.
     */
    public void setVoucherNo(long voucherNo) {
        this.voucherNo = voucherNo;
    }

    /**
     * Package-private, so only classes in this package can extend TransResponse.
     */
    TransResponse() {

    }

    /**
     * Must read the same keys, with the same value types, that toBundle writes, or a round trip
     * through a Bundle loses values.
     */
    void fromBundle(Bundle b) {
        // Runs BaseResponse's reading first, then fills only the fields declared in this class.
        super.fromBundle(b);

        this.merchantName = BundleReader.readString(b, "response_merchant_name");
        this.merchantId = BundleReader.readString(b, "response_merchant_id");
        this.terminalId = BundleReader.readString(b, "response_terminal_id");
        this.cardNo = BundleReader.readString(b, "response_card_no");
        // The card type is written with putInt and read as an int, while the voucher and batch
        // numbers below use long on both sides.
        this.cardType = BundleReader.readInt(b, "response_card_type");
        this.voucherNo = BundleReader.readLong(b, "response_voucher_no");
        this.batchNo = BundleReader.readLong(b, "response_batch_no");
        this.issuerName = BundleReader.readString(b, "response_issuer_name");
        this.acquirerName = BundleReader.readString(b, "response_acquirer_name");
        this.refNo = BundleReader.readString(b, "response_ref_no");
        this.transTime = BundleReader.readString(b, "response_trans_time");
        this.amount = BundleReader.readString(b, "response_amount");
        this.authCode = BundleReader.readString(b, "response_auth_code");
        // Both signature arrays are byte arrays on both sides. Their key names share a prefix but
        // differ, so each array stays under its own key.
        this.signatureJbig = BundleReader.readByteArray(b, "response_cardholder_signature");
        this.signaturePath = BundleReader.readByteArray(b, "response_cardholder_signature_path");
        // From here on, keys are bare field names without the response_ prefix, and they must
        // match those in toBundle exactly.
        this.transactionNo = BundleReader.readString(b, "transactionNo");
        this.tradeNo = BundleReader.readString(b, "tradeNo");
        this.tradeType = BundleReader.readString(b, "tradeType");
        this.issuerCode = BundleReader.readString(b, "issuerCode");
        this.acqCode = BundleReader.readString(b, "acqCode");
        this.origAuthNo = BundleReader.readString(b, "origAuthNo");
        this.origVoucherNo = BundleReader.readString(b, "origVoucherNo");
        this.origRefNo = BundleReader.readString(b, "origRefNo");
        this.origTransTime = BundleReader.readString(b, "origTransTime");
        this.origTransactionNo = BundleReader.readString(b, "origTransactionNo");
        this.origTradeNo = BundleReader.readString(b, "origTradeNo");
        this.transactionType = BundleReader.readString(b, "transactionType");
        this.oriTransactionType = BundleReader.readString(b, "oriTransactionType");
        this.country = BundleReader.readString(b, "country");
        this.language = BundleReader.readString(b, "language");
        this.tips = BundleReader.readString(b, "tips");
        this.tc = BundleReader.readString(b, "tc");
        this.arqc = BundleReader.readString(b, "arqc");
        this.arpc = BundleReader.readString(b, "arpc");
        this.tvr = BundleReader.readString(b, "tvr");
        this.aid = BundleReader.readString(b, "aid");
        this.emvAppLabel = BundleReader.readString(b, "emvAppLabel");
        this.emvAppName = BundleReader.readString(b, "emvAppName");
        this.tsi = BundleReader.readString(b, "tsi");
        // This is the last read. Any field added to the class needs a matching line here and in
        // toBundle, or its value is lost in transit.
        this.atc = BundleReader.readString(b, "atc");
    }

    /**
     * Writes into the caller's bundle and returns that same bundle, so calls can be chained;
     * existing values under the same keys are replaced.
     */
    @NonNull
    Bundle toBundle(@NonNull Bundle b) {
        super.toBundle(b);

        b.putString("response_merchant_name", this.merchantName);
        b.putString("response_merchant_id", this.merchantId);
        b.putString("response_terminal_id", this.terminalId);
        b.putString("response_card_no", this.cardNo);
        // cardType goes in as an int and voucherNo and batchNo as longs; fromBundle reads each
        // back with the matching type.
        b.putInt("response_card_type", this.cardType);
        b.putLong("response_voucher_no", this.voucherNo);
        b.putLong("response_batch_no", this.batchNo);
        b.putString("response_issuer_name", this.issuerName);
        b.putString("response_acquirer_name", this.acquirerName);
        b.putString("response_ref_no", this.refNo);
        b.putString("response_trans_time", this.transTime);
        b.putString("response_amount", this.amount);
        b.putString("response_auth_code", this.authCode);
        // A null array is stored as a null value under its key, so no key is skipped.
        b.putByteArray("response_cardholder_signature", this.signatureJbig);
        b.putByteArray("response_cardholder_signature_path", this.signaturePath);
        // These keys are plain string literals with no shared constants, so they must stay
        // identical to the ones fromBundle reads.
        b.putString("transactionNo", this.transactionNo);
        b.putString("tradeNo", this.tradeNo);
        b.putString("tradeType", this.tradeType);
        b.putString("issuerCode", this.issuerCode);
        b.putString("acqCode", this.acqCode);
        b.putString("origAuthNo", this.origAuthNo);
        b.putString("origVoucherNo", this.origVoucherNo);
        b.putString("origRefNo", this.origRefNo);
        b.putString("origTransTime", this.origTransTime);
        b.putString("origTransactionNo", this.origTransactionNo);
        b.putString("origTradeNo", this.origTradeNo);
        b.putString("transactionType", this.transactionType);
        b.putString("oriTransactionType", this.oriTransactionType);
        b.putString("country", this.country);
        b.putString("language", this.language);
        b.putString("tips", this.tips);
        b.putString("tc", this.tc);
        b.putString("arqc", this.arqc);
        b.putString("arpc", this.arpc);
        b.putString("tvr", this.tvr);
        b.putString("aid", this.aid);
        b.putString("emvAppLabel", this.emvAppLabel);
        b.putString("emvAppName", this.emvAppName);
        b.putString("tsi", this.tsi);
        // Mirrors the last read in fromBundle; keeping the two lists in step is what makes a
        // bundle round trip complete.
        b.putString("atc", this.atc);

        return b;
    }

    /**
     * Builds one line with every field in declaration order. Strings are quoted and numbers are
     * not, and Arrays.toString prints each signature as its list of byte values or as null.
     */
    @Override
    public String toString() {
        return "TransResponse{" +
                "merchantName='" + merchantName + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", cardType=" + cardType +
                ", voucherNo=" + voucherNo +
                ", batchNo=" + batchNo +
                ", issuerName='" + issuerName + '\'' +
                ", acquirerName='" + acquirerName + '\'' +
                ", refNo='" + refNo + '\'' +
                ", transTime='" + transTime + '\'' +
                ", amount='" + amount + '\'' +
                ", authCode='" + authCode + '\'' +
                ", signatureJbig=" + Arrays.toString(signatureJbig) +
                ", signaturePath=" + Arrays.toString(signaturePath) +
                ", transactionNo='" + transactionNo + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                ", tradeType='" + tradeType + '\'' +
                ", issuerCode='" + issuerCode + '\'' +
                ", acqCode='" + acqCode + '\'' +
                ", origAuthNo='" + origAuthNo + '\'' +
                ", origVoucherNo='" + origVoucherNo + '\'' +
                ", origRefNo='" + origRefNo + '\'' +
                ", origTransTime='" + origTransTime + '\'' +
                ", origTransactionNo='" + origTransactionNo + '\'' +
                ", origTradeNo='" + origTradeNo + '\'' +
                ", transactionType='" + transactionType + '\'' +
                ", oriTransactionType='" + oriTransactionType + '\'' +
                ", country='" + country + '\'' +
                ", language='" + language + '\'' +
                ", tips='" + tips + '\'' +
                ", tc='" + tc + '\'' +
                ", arqc='" + arqc + '\'' +
                ", arpc='" + arpc + '\'' +
                ", tvr='" + tvr + '\'' +
                ", aid='" + aid + '\'' +
                ", emvAppLabel='" + emvAppLabel + '\'' +
                ", emvAppName='" + emvAppName + '\'' +
                ", tsi='" + tsi + '\'' +
                ", atc='" + atc + '\'' +
                '}';
    }
}
