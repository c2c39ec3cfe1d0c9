package fm.icelink;

import fm.Dynamic;

/**
 * Argument holder with only a role; the role stays null until setRole is called.
 */
class ICEAgentInitArgs extends Dynamic {

// ----- Fields -----

  private ICEAgentRole _role;

//{region Properties}

  public ICEAgentRole getRole() {
    return _role;
  }

//{endregion}

//{region Constructors}

  public ICEAgentInitArgs() {
  }

//{endregion}

//{region Setters}

  public void setRole(ICEAgentRole value) {
    _role = value;
  }

//{endregion}
}
