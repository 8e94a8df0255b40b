package org.app.mbooster.model;

/**
 * One review of a branch, filled by Gson. No field of it is read.
 */
public class ReviewModel {
}
