/*
 * Carries the outcome of one face verification as a plain bean: a success flag, agreement number,
 * signature, live rate, similarity, user image and a FaceError. Setters fill it field by field.
 * Every field is a boolean, a String or a FaceError, which is itself Serializable, so the whole
 * object can pass through Java serialization.
 */
package app.error;

import java.io.Serializable;

/**
 * The outcome of one face verification, handed to the result listener.
 */
public class FaceResult implements Serializable {
    public boolean success;
    public String agreementNo;
    public String sign;
    public String liveRate;
    public String similarity;
    public String userImage;
    public FaceError error;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setAgreementNo(String agreementNo) {
        this.agreementNo = agreementNo;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setLiveRate(String liveRate) {
        this.liveRate = liveRate;
    }

    public void setSimilarity(String similarity) {
        this.similarity = similarity;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public FaceError getError() {
        return error;
    }

    public void setError(FaceError error) {
        this.error = error;
    }
}
