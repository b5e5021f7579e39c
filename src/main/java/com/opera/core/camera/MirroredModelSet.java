/*
 * A raw HashSet of model strings. The constructor adds nothing, so every contains check answers
 * false.
 */
package com.opera.core.camera;

import java.util.HashSet;

/**
 * Build.MODEL names of the devices whose back camera, not the front one, is mirrored.
 * No model is known to need it here, so the set starts empty.
 */
final class MirroredModelSet extends HashSet {
    MirroredModelSet(FacingCamera owner) {
    }
}
