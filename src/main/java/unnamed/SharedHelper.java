package unnamed;

/**
 * Only the type of VideoConvert.sharedHelper, which nothing sets or reads.
 */
public class SharedHelper {
}
