package tools;

/**
 * What a {@link CanvasSprite} is: a picture, a text, or a picture that takes touches.
 */
public enum CanvasSpriteType {
    Image,
    Text,
    Button
}
