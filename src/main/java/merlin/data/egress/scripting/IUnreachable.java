package merlin.data.egress.scripting;

/**
 * Why a destination cannot be reached.
 */
public interface IUnreachable {
}
