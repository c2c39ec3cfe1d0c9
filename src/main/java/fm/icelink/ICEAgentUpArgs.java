/*
 * Holds the media streams and the role reported when an agent comes up. Anyone can read them
 * through the public getters, but only code in fm.icelink can set them, and both stay null until
 * it does.
 */
package fm.icelink;

import fm.Dynamic;

class ICEAgentUpArgs extends Dynamic {

// ----- Fields -----

  private ICEMediaStream[] _mediaStreams;
  private ICEAgentRole _role;

//{region Properties}

  public ICEMediaStream[] getMediaStreams() {
    return _mediaStreams;
  }

  public ICEAgentRole getRole() {
    return _role;
  }

//{endregion}

//{region Constructors}

  public ICEAgentUpArgs() {
  }

//{endregion}

//{region Internal}

  void setMediaStreams(ICEMediaStream[] value) {
    _mediaStreams = value;
  }

  void setRole(ICEAgentRole value) {
    _role = value;
  }

//{endregion}
}
