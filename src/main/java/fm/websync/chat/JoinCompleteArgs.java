package fm.websync.chat;

import fm.websync.BaseOutputArgs;

/**
 Arguments for the end of a join, after its success or failure.
 */
public class JoinCompleteArgs extends BaseOutputArgs
{
}
