/*
 * Stand-in for the document engine's exception (not the engine itself), declared by
 * VpeControl.createMemoryStream.
 */
package com.idealSoftware.vpe;

public class InvalidOperationException extends RuntimeException {
}
