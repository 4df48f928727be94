/*
 * Declares an empty class in the activity package, with no members.
 */
package activity;

public class UserInfoActivity
{
}
