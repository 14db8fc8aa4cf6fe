// Stand-in for the VideoPlaza ad SDK: an ad creative as the model names it.
package se.videoplaza.kit.model;

public class Creative {
}
