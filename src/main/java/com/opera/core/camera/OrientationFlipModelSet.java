/*
 * A raw HashSet of model strings. The constructor adds nothing, so every contains check answers
 * false.
 */
package com.opera.core.camera;

import java.util.HashSet;

/**
 * Build.MODEL names of the devices whose camera swaps the two even orientations.
 * No model is known to need it here, so the set starts empty.
 */
final class OrientationFlipModelSet extends HashSet {
    OrientationFlipModelSet(FacingCamera owner) {
    }
}
