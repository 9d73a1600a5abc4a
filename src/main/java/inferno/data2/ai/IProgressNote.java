package inferno.data2.ai;

/**
 * What an occupant's progress toward its goal looks like.
 */
public interface IProgressNote {
  IProgressNote PROGRESSING = new IProgressNote() {
  };
  IProgressNote NOT_PROGRESSING = new IProgressNote() {
  };
}
