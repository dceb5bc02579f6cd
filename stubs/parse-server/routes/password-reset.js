// Stands in for the password-reset service of util/PasswordRecovery: a form-encoded POST of
// `username`; the app keeps only the reason phrase of the answer's status line.
// Known user: Parse's own password reset for the user's e-mail ("OK"; the mail with the reset
// link goes to the server log). Unknown user: "Not Found". User without e-mail or other Parse
// error: "Bad Request" with the Parse error as JSON.
const express = require('express');

module.exports = function (app) {
  app.post('/api/v1/core/user/reset_password_for_username/', express.urlencoded({ extended: false }),
    async function (req, res) {
      const username = req.body && req.body.username;
      try {
        const user = await new Parse.Query(Parse.User)
          .equalTo('username', username || '')
          .first({ useMasterKey: true });
        if (!user) {
          return res.status(404).json({ error: 'no user ' + username });
        }
        await Parse.User.requestPasswordReset(user.get('email'));
        res.status(200).json({ username: username });
      } catch (e) {
        res.status(400).json({ code: e.code, error: e.message });
      }
    });
};
