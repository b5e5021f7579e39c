/*
 * A three-way answer, in which UNSPECIFIED is set apart from both of the decided values.
 */
package com.opera.core.camera;

/**
 * Whether the preview must be bound to PreviewSurface before frames arrive (the rotation fix).
 */
enum FixState {
    UNSPECIFIED,
    NEEDED,
    NOT_NEEDED
}
