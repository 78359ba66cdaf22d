package com.facebook.share.model;

/** Stand-in for a Facebook game request. */
public final class GameRequestContent {
    public enum ActionType { SEND, ASKFOR, TURN }

    /**
     * Fields are public here; the real class exposes them through getters such as getMessage.
     */
    public final String to;
    public final ActionType actionType;
    public final String objectId;
    public final String message;

    private GameRequestContent(Builder builder) {
        to = builder.to;
        actionType = builder.actionType;
        objectId = builder.objectId;
        message = builder.message;
    }

    public static class Builder {
        private String to;
        private ActionType actionType;
        private String objectId;
        private String message;

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
