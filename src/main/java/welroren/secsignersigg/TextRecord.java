package welroren.secsignersigg;

/** A recorded text run (the element type of ShapeRecorder's text list). */
public class TextRecord extends ShapeRecord
{
}
