/*
 * Declares an empty public class that has no fields and no methods.
 */
package elvirio.starshine.common.json;

public class JsonFiles {
}
