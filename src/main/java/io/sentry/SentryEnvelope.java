package io.sentry;

/** An envelope to send: filled in by the issue that writes its serializer. */
public class SentryEnvelope {
}
