/*
 * Declares how an asynchronous request typed by its result T reports progress. Callbacks receive
 * start, success, error and finish events, and each error carries an ErrorType category plus a
 * numeric code, a message and an IOException. SimpleCallback re-declares the same four methods.
 */
package net.garrobex;

import java.io.IOException;

public interface Call2<T> {

    enum ErrorType {
        /**
         * Codes are given explicitly and do not follow declaration order, so NETWORK is 2 while
         * its ordinal is 0; convert with code or codeOf, never ordinal, when calling a
         * LegacyCallback.
         */
        NETWORK(2),
        HTTP(-1),
        SERVER(0),
        LOCAL(1);

        public final int code;

        public final static int codeOf(ErrorType type) {
            return type.code;
        }

        ErrorType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

    }

    interface Callback<T> {

        void onStart(Call2 request);

        void onSuccess(Call2 request, T data);

        void onError(final Call2 request, final ErrorType errorType, final int code, final String message, final IOException exception);

        void onFinish();
    }

    interface SimpleCallback<T> extends Callback<T>{
        @Override
        void onStart(Call2 request);

        @Override
        void onSuccess(Call2 request, T data);

        @Override
        void onError(final Call2 request, final ErrorType errorType, final int code, final String message, final IOException exception);

        @Override
        void onFinish();
    }

    @Deprecated
    interface LegacyCallback<T> {

        void onStart(Call2 request);

        void onSuccess(Call2 request, T data);

        // errorType is the code of an {@link ErrorType}
        void onError(final Call2 request, final int errorType, final int statusCode, final String message, final IOException exception);

        void onFinish();
    }

}
