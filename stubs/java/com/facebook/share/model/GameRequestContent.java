/*
 * Carries a game request's title, message, data and recipient filter, each set through the Builder
 * and null when unset; GameRequestDialog copies them into extras.
 */
package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's game request content (see com.facebook.FacebookSdk).
 */
public final class GameRequestContent {

    private final String title;
    private final String message;
    private final String data;
    private final Filters filters;

    private GameRequestContent(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.data = builder.data;
        this.filters = builder.filters;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public Filters getFilters() {
        return filters;
    }

    public enum Filters {
        APP_USERS,
        APP_NON_USERS
    }

    public static final class Builder {
        private String title;
        private String message;
        private String data;
        private Filters filters;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
