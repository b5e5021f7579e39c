package com.opera.common;

/**
 * Where CipherFilter would collect its output. Left empty on purpose: the app's decoder of its own
 * encrypted content is not written here.
 */
final class BufferSink {
}
