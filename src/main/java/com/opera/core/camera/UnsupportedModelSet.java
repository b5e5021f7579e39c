/*
 * A raw HashSet of model strings. The constructor adds nothing, so every contains check answers
 * false.
 */
package com.opera.core.camera;

import java.util.HashSet;

/**
 * Build.MODEL names of the devices that skip the frame probe and always bind PreviewSurface.
 * No model is known to need it here, so the set starts empty.
 */
final class UnsupportedModelSet extends HashSet {
    UnsupportedModelSet(PreviewCamera owner) {
    }
}
