// The app's backend on this machine: parse-server on PostgreSQL, mounted with express at /parse,
// plus the stand-in routes in routes/ that the app's other fixed URLs are pointed at.
// start.sh runs it; every setting can be overridden through the environment.
const path = require('path');
const fs = require('fs');

const port = Number(process.env.PORT || 1337);
const serverURL = 'http://localhost:' + port + '/parse';
// Uploaded files and parse-server's logs live here, outside the repository.
const stateDir = process.env.PARSE_STATE_DIR || '/tmp/parse-server-' + port;
fs.mkdirSync(stateDir, { recursive: true });
// parse-server logs to ./logs from the moment it is loaded; the fs files adapter stores under ./files.
process.chdir(stateDir);
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const config = {
  databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@localhost:5432/parse',
  // CONFIG.PARSE_INITIAL_APPLICATION_ID and CONFIG.PARSE_INITIAL_CLIENT_ID: the first values of
  // the app's LocalData keys "2" and "1".
  appId: process.env.APP_ID || 'YOUR_PARSE_APPLICATION_ID',
  clientKey: process.env.CLIENT_KEY || 'YOUR_PARSE_CLIENT_KEY',
  restAPIKey: process.env.REST_API_KEY || 'restApiKey',
  masterKey: process.env.MASTER_KEY || 'masterKey',
  serverURL: serverURL,
  publicServerURL: serverURL,
  appName: 'Ergonomics',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  allowClientClassCreation: true,
  // As the hosted backend the app was written for: new users can be read by other users (the
  // app's user sync fills the local user table from _User).
  enforcePrivateUsers: false,
  fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
  filesAdapter: new FSFilesAdapter(),
  // No mail can leave this machine: mails (password-reset links) go to the server log.
  emailAdapter: {
    sendMail: function (mail) {
      console.log('mail to ' + mail.to + ': ' + mail.subject + '\n' + mail.text);
      return Promise.resolve();
    }
  }
};

async function main() {
  const parseServer = new ParseServer(config);
  await parseServer.start();
  const app = express();
  // util/ParseNetwork sends its REST API key from LocalData "9", which nothing in the app writes:
  // any REST API key is accepted.
  app.use('/parse', function (req, res, next) {
    if (req.headers['x-parse-rest-api-key'] !== undefined) {
      req.headers['x-parse-rest-api-key'] = config.restAPIKey;
    }
    next();
  });
  app.use('/parse', parseServer.app);
  // Stand-ins for the app's other fixed URLs, one file each.
  require('./routes/password-reset')(app, config);
  require('./routes/clientevents')(app);
  app.listen(port, function () {
    console.log('parse-server ' + config.appId + ' on ' + serverURL + ', files and logs in ' + stateDir);
  });
}

main().catch(function (e) {
  console.error(e);
  process.exit(1);
});
