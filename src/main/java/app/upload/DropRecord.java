/*
 * Immutable record of a dropped upload, holding its time and a reason whose proto enum numbers are
 * fixed. Instances come from Builder, which defaults to timestamp 0 and REASON_UNKNOWN, so a
 * record built with unset fields still has both values.
 */
package app.upload;

import com.google.firebase.encoders.proto.ProtoEnum;

public final class DropRecord {
    private final long timestamp;
    private final DropReason reason;

    /**
     * Record holding only the builder defaults: timestamp 0 and REASON_UNKNOWN.
     */
    private final static DropRecord DEFAULT = builder()
            .build();

    DropRecord(long timestamp, DropReason reason) {
        this.timestamp = timestamp;
        this.reason = reason;
    }

    public static Builder builder() {
        return new Builder();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public DropReason getReason() {
        return reason;
    }


    public static final class Builder {
        private long timestamp = 0L;
        private DropReason reason = DropReason.REASON_UNKNOWN;

        Builder() {
        }

        public DropRecord build() {
            return new DropRecord(timestamp, reason);
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setReason(DropReason reason) {
            this.reason = reason;
            return this;
        }
    }

    /**
     * getNumber returns the value given to each constant, from 0 for REASON_UNKNOWN up to 6 for
     * SERVER_ERROR.
     */
    public enum DropReason implements ProtoEnum {
        REASON_UNKNOWN(0),
        MESSAGE_TOO_OLD(1),
        CACHE_FULL(2),
        PAYLOAD_TOO_BIG(3),
        MAX_RETRIES_REACHED(4),
        INVALID_PAYLOD(5),
        SERVER_ERROR(6),
        ;

        DropReason(int value) {
            this.number = value;
        }

        private final int number;

        @Override
        public int getNumber() {
            return number;
        }
    }
}
